/*
 * Runs a fixed 640 by 480 desktop window in which a Display hosts three text views, switched by
 * keys. Each key pressed in a view's root stage reaches that view's onKey, which changes the shown
 * view through the root Display. The first view stores a random opaque colour as a transit object
 * and then shows the second view. The second view reads that colour back by its class and fills a
 * circle with it after each render. From the second view, one key lays the third view over it,
 * another returns to the view shown before it, and the overlay hides itself.
 */
package me.minono.example;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import me.minono.util.display.Display;
import me.minono.util.display.GameView;

/**
 * A small game on the library: three views switched by keys (see the README).
 */
public class ExampleGame extends Display {

    public static void main(String[] args){
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Display example");
        config.setWindowedMode(640, 480);
        config.setResizable(false);
        config.disableAudio(true);
        new Lwjgl3Application(new ExampleGame(), config);
    }

    @Override
    public void create() {
        setBackgroundColor(Color.DARK_GRAY);
        // All three views are registered before any is shown, because showGameView and
        // showMixedView find a view by its class.
        addListGameViews(new FirstView(this));
        addListGameViews(new SecondView(this));
        addListGameViews(new OverlayView(this));
        showGameView(FirstView.class);
    }

    /**
     * A view with one line of text; its root stage hands the keys it gets to onKey.
     */
    abstract static class TextView extends GameView {

        TextView(Display root, String text, float y){
            super(new ScreenViewport(), root);
            Label label = new Label(text, new Label.LabelStyle(new BitmapFont(), Color.WHITE));
            label.setPosition(20, y);
            addActor(label);
            // The listener returns true, so every key-down counts as handled; onKey decides which
            // keys matter to each subclass and ignores the rest.
            getRootStage().addListener(new InputListener(){
                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    onKey(keycode);
                    return true;
                }
            });
        }

        abstract void onKey(int keycode);
    }

    static class FirstView extends TextView {

        FirstView(Display root){
            super(root, "First view. SPACE: hand a colour to the second view and show it", 20);
        }

        @Override
        void onKey(int keycode){
            if (keycode == Input.Keys.SPACE){
                // Alpha is fixed at 1, so the random colour is always opaque; SecondView reads it
                // back under the Color class.
                getRoot().addTransitObject(new Color(MathUtils.random(), MathUtils.random(), MathUtils.random(), 1));
                getRoot().showGameView(SecondView.class);
            }
        }
    }

    static class SecondView extends TextView {

        SecondView(Display root){
            super(root, "Second view: a circle in the colour handed over. O: overlay, ESCAPE: back", 20);
            setBackgroundColor(Color.NAVY);
            // The renderer and the shape type must both be set before postRender's
            // requestDrawShape can draw the circle.
            setShapeRender(new ShapeRenderer());
            setTypeShape(ShapeRenderer.ShapeType.Filled);
        }

        @Override
        void onKey(int keycode){
            if (keycode == Input.Keys.O){
                getRoot().showMixedView(OverlayView.class);
            }else if (keycode == Input.Keys.ESCAPE){
                onBackPress();
            }
        }

        @Override
        protected void postRender(){
            // Shapes requested here are drawn after the stages, so the circle lies over the label.
            requestDrawShape();
        }

        @Override
        public void drawShape(ShapeRenderer shapeRender){
            shapeRender.setColor(getRoot().getTransitObject(Color.class));
            // The centre 320, 240 is the middle of the 640 by 480 window set in main, which keeps
            // that size because it is not resizable.
            shapeRender.circle(320, 240, 100);
        }

        @Override
        public void onBackPress(){
            // getPrevView gives the class of the view shown before this one, so ESCAPE leads back
            // to FirstView after arriving by SPACE.
            getRoot().showGameView(getRoot().getPrevView());
        }
    }

    static class OverlayView extends TextView {

        OverlayView(Display root){
            // A y of 440 puts this text near the top of the 480-high window, clear of the second
            // view's label at 20.
            super(root, "Overlay over the second view. H: hide it", 440);
        }

        @Override
        void onKey(int keycode){
            if (keycode == Input.Keys.H){
                // Hiding the overlay gives input back to the stages of the main view underneath.
                getRoot().hideMixedView();
            }
        }
    }
}
