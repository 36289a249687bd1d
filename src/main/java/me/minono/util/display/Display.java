/*
 * Keeps a registry of GameView screens keyed by their class and switches which one is current,
 * optionally with a second view drawn on top as an overlay. showGameView detaches the overlay and
 * the current view, remembers the current view's class as the previous one, and attaches the
 * requested view, whose input then becomes active. Each frame, render clears the screen unless the
 * current view clears itself, draws the current view, then the overlay. A separate string-keyed
 * map carries objects between views.
 */
package me.minono.util.display;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;

import java.util.HashMap;

public abstract class Display implements ApplicationListener {
    private final HashMap<Class, GameView> mapGameView;
    private final HashMap<String, Object> mapTransitObject;
    private GameView gameView;
    private GameView gameMixView;
    private Color color = Color.BLACK;
    private Class prevView;

    public Display() {
        mapGameView = new HashMap<>();
        mapTransitObject = new HashMap<>();
    }

    /**
     * Keyed by the view's runtime class, so registering a second instance of the same class
     * replaces the first.
     */
    public void addListGameViews(GameView gameView){
        mapGameView.put(gameView.getClass(),gameView);
    }

    /**
     * Returns null when no view of exactly that class was registered.
     */
    public <T> T getGameViewForName(Class<T> name){
        return name.cast(mapGameView.get(name));
    }

    /**
     * The requested view must already be registered through addListGameViews. The stored prevView
     * can later be passed back to showGameView to return. Attaching the new view last leaves its
     * multiplexer as the active input processor.
     */
    public void showGameView(Class name){
        if (gameMixView != null){
            gameMixView.addRoot(null);
            gameMixView = null;
        }
        if (gameView != null){
            prevView = gameView.getClass();
            gameView.addRoot(null);
        }
        setGameView((GameView) getGameViewForName(name));
    }

    /**
     * The current view stays attached and keeps drawing underneath, but addRoot installs the
     * overlay's input processor, so the overlay receives input until hideMixedView.
     */
    public void showMixedView(Class name){
        gameMixView = (GameView) getGameViewForName(name);
        gameMixView.addRoot(this);
    }

    public void hideMixedView(){
        if (gameMixView != null){
            gameMixView.addRoot(null);
            gameMixView = null;
            // The main view takes the input back from the dropped overlay.
            if (gameView != null){
                gameView.updateInput();
            }
        }
    }

    protected void clearScreen(){
        Gdx.gl.glClearColor(color.r,color.g, color.b,color.a);
        // The coverage bit is OR-ed in only when the backbuffer reports coverage sampling;
        // otherwise 0 leaves the mask as color plus depth.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT|GL20.GL_DEPTH_BUFFER_BIT|(Gdx.graphics.getBufferFormat().coverageSampling?GL20.GL_COVERAGE_BUFFER_BIT_NV:0));
    }

    public void addTransitObject(Object object){
        // Stored under the fully qualified class name, the key getTransitObject(Class) reads, so a
        // second object of the same class replaces the first.
        mapTransitObject.put(object.getClass().getName(),object);
    }

    public void addTransitObject(String name, Object object){
        mapTransitObject.put(name,object);
    }

    public <T> T getTransitObject(Class<T> type){
        // Returns null when nothing is stored under that class name.
        return type.cast(mapTransitObject.get(type.getName()));
    }

    public Object getTransitObject(String name){
        return mapTransitObject.get(name);
    }

    public void deleteTransitObject(String name){
        mapTransitObject.remove(name);
    }

    public void setGameView(GameView gameView) {
        // Unlike showGameView, this neither detaches the previous view nor updates prevView.
        this.gameView = gameView;
        this.gameView.addRoot(this);
    }

    public void setPrevView(Class prevView) {
        this.prevView = prevView;
    }

    public void setBackgroundColor(Color color){
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public Class getPrevView() {
        return prevView;
    }

    public GameView getGameView() {
        return gameView;
    }

    public GameView getGameMixView() {
        return gameMixView;
    }

    @Override
    public void create() {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void render() {
        // A view with its own background color clears the screen in its draw, so the display color
        // is used only when the view has none or no view is set.
        if (gameView != null){
            if (gameView.getColor() == null) {
                clearScreen();
            }
            gameView.draw();
        }else {
            clearScreen();
        }
        // Drawn after the main view so the overlay appears on top.
        if (gameMixView != null){
            gameMixView.draw();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }
}
