/*
 * Groups an ordered list of scene2d stages into one screen, with a root stage built from the given
 * viewport and batch placed first. Each stage is also registered in an InputMultiplexer at the
 * same position, so draw order and input order stay in step, and updateInput makes that
 * multiplexer the application's input processor. Each draw checks the back key, optionally clears
 * to the view's own color, then runs preRender, each stage's draw and act, and postRender;
 * subclasses override these hooks along with onBackPress and drawShape.
 */
package me.minono.util.display;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;

public class GameView {
    private final ArrayList<Stage> stages;
    private final Stage rootStage;
    private final InputMultiplexer input;
    /**
     * Color and depth bits only; unlike Display.clearScreen it never adds the coverage bit.
     */
    private final int clearMask;
    /**
     * Set by the owning Display through addRoot and reset to null when the view is detached.
     */
    private Display root;
    /**
     * When null, Display.render clears the screen instead of this view.
     */
    private Color color;
    private boolean isBackPress;
    private ShapeRenderer shapeRender;
    private ShapeRenderer.ShapeType typeShape;

    public GameView(Viewport viewport, Display root){
        this(viewport,root,new SpriteBatch());
    }

    public GameView(Viewport viewport, Display root, Batch batch){
        this.root = root;
        stages = new ArrayList<>();
        rootStage = new Stage(viewport,batch);
        input = new InputMultiplexer();
        // The root stage starts at index 0, so it is drawn beneath later stages and is offered
        // input before them.
        addStage(rootStage);
        clearMask = GL20.GL_COLOR_BUFFER_BIT|GL20.GL_DEPTH_BUFFER_BIT;
    }

    public void addStage(Stage stage){
        stages.add(stage);
        input.addProcessor(stage);
    }

    /**
     * Inserts at the same index in both lists; pos must lie within 0..size or ArrayList throws
     * before the multiplexer changes.
     */
    public void addStage(Stage stage, int pos){
        stages.add(pos, stage);
        input.addProcessor(pos,stage);
    }

    public void removeStage(Stage stage){
        stages.remove(stage);
        input.removeProcessor(stage);
    }

    /**
     * Relies on both lists sharing indices, which holds only while stages are added and removed
     * through these methods.
     */
    public void removeStage(int index){
        stages.remove(index);
        input.removeProcessor(index);
    }

    public ShapeRenderer getShapeRender() {
        return shapeRender;
    }

    public void setShapeRender(ShapeRenderer shapeRender) {
        this.shapeRender = shapeRender;
    }

    public ShapeRenderer.ShapeType getTypeShape() {
        return typeShape;
    }

    public void setTypeShape(ShapeRenderer.ShapeType typeShape) {
        this.typeShape = typeShape;
    }

    /**
     * Returns the live list; changing it directly leaves the input multiplexer out of step.
     */
    public ArrayList<Stage> getStages() {
        return stages;
    }

    public Stage getRootStage() {
        return rootStage;
    }

    public void addActor(Actor actor){
        rootStage.addActor(actor);
    }

    public void setBackgroundColor(Color color){
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void draw(){
        // onBackPress fires once, when the back key is released
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)){
            isBackPress = true;
        }else if (isBackPress){
            // Runs before this frame's drawing, so if the handler switches views this view still
            // finishes drawing and the new one appears next frame.
            onBackPress();
            isBackPress = false;
        }
        if (color != null) {
            Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
            Gdx.gl.glClear(clearMask);
        }
        preRender();
        // Each stage applies its own viewport before drawing, so stages with different viewports
        // share one frame; act runs after draw, so its updates show on the next frame.
        for (int i = 0; i < stages.size(); i++){
            stages.get(i).getViewport().apply();
            stages.get(i).draw();
            stages.get(i).act(Gdx.graphics.getDeltaTime());
        }
        postRender();
    }

    public void onBackPress(){

    }

    protected void postRender(){

    }

    protected void preRender(){

    }

    public Display getRoot() {
        return root;
    }

    /**
     * Passing null detaches the view but still calls updateInput, so this view's multiplexer stays
     * the input processor until another view installs its own.
     */
    public void addRoot(Display display) {
        root = display;
        updateInput();
    }

    public void updateInput(){
        // Replaces whatever processor was set, so only the most recently attached view receives
        // input.
        Gdx.input.setInputProcessor(input);
    }

    public void drawShape(ShapeRenderer shapeRender){

    }

    /**
     * Does nothing until setShapeRender is called; the root stage camera keeps shapes aligned with
     * root stage actors, and the begin/end pair wraps the drawShape override, so subclasses can
     * call it from preRender or postRender, outside the stages' batch drawing.
     */
    protected void requestDrawShape(){
        if (shapeRender != null){
            shapeRender.setProjectionMatrix(rootStage.getCamera().combined);
            shapeRender.begin(typeShape);
            drawShape(shapeRender);
            shapeRender.end();
        }
    }
}
