/*
 * Tests Display and GameView on libGDX's headless backend, with GL, input, batches and shape
 * renderers replaced by Mockito mocks. Every View writes its render hooks, its batch's begin calls
 * and its shape draws into one shared static log, so a test can assert the exact order in which
 * views and stages draw. The log is cleared before each test. Each test gets a fresh Display with
 * two registered views: A, of class View, and B, of an anonymous subclass, so lookups by class
 * tell them apart. Input routing is checked through the multiplexer last passed to Gdx.input.
 */
package me.minono.util.display;

import com.badlogic.gdx.*;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import org.junit.*;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;

import java.util.*;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

/** Display and GameView on libGDX's headless backend, with GL, input and batches doubled. */
public class DisplayTest {
    static final List<String> log = new ArrayList<>();
    /**
     * These fields are assigned anew for each test instance, so every test checks calls on its own
     * fresh mocks.
     */
    final GL20 gl = Gdx.gl = mock(GL20.class);
    final Input input = Gdx.input = mock(Input.class);
    final Display game = new Display() {
    };
    final View a = new View(game, "A");
    /**
     * The empty body makes B an anonymous subclass, which gives it a class of its own, distinct
     * from View.class.
     */
    final View b = new View(game, "B") {
    };

    /** A view that logs its hooks; its root stage's batch logs when it draws. */
    static class View extends GameView {
        final String name;
        int backs;

        View(Display root, String name) {
            // Each view gets a mock batch named after it, so the name entering the log marks the
            // moment that view's root stage began drawing.
            super(new ScreenViewport(), root, batch(name));
            this.name = name;
            // A later View registered under the same class replaces the earlier one for lookups,
            // as viewsAreKeptByClass checks.
            root.addListGameViews(this);
        }

        @Override
        protected void preRender() {
            log.add(name + " pre");
        }

        @Override
        protected void postRender() {
            log.add(name + " post");
            // Requesting shapes here is what puts the shape entry after the post entry, and it
            // appears only while a renderer is set.
            requestDrawShape();
        }

        @Override
        public void onBackPress() {
            backs++;
        }

        @Override
        public void drawShape(ShapeRenderer shapeRender) {
            log.add(name + " shape");
        }
    }

    static Batch batch(String name) {
        Batch batch = mock(Batch.class);
        // The stub returns a real matrix, so any code that reads the batch transform gets one
        // instead of Mockito's default null.
        when(batch.getTransformMatrix()).thenReturn(new Matrix4());
        doAnswer(i -> log.add(name)).when(batch).begin();
        return batch;
    }

    @BeforeClass
    public static void startBackend() {
        new HeadlessApplication(new ApplicationAdapter() {
        });
        Gdx.graphics = spy(Gdx.graphics);
        // The spy keeps the headless graphics but answers getBufferFormat with a fixed format.
        doReturn(new Graphics.BufferFormat(8, 8, 8, 8, 16, 0, 0, false)).when(Gdx.graphics).getBufferFormat();
    }

    @Before
    public void clearLog() {
        log.clear();
    }

    /** The processors of the multiplexer last given to Gdx.input. */
    List<Object> inputStages() {
        ArgumentCaptor<InputMultiplexer> processor = ArgumentCaptor.forClass(InputMultiplexer.class);
        verify(input, atLeastOnce()).setInputProcessor(processor.capture());
        // Only the last captured multiplexer counts, so the list reflects the most recent
        // setInputProcessor call.
        return Arrays.asList(processor.getValue().getProcessors().toArray(Object.class));
    }

    @Test
    public void viewsAreKeptByClass() {
        assertSame(b, game.getGameViewForName(b.getClass()));
        View other = new View(game, "C");
        assertSame(other, game.getGameViewForName(View.class));
    }

    @Test
    public void showGameViewDropsOverlaySavesPreviousAndTakesInput() {
        game.showGameView(View.class);
        game.showMixedView(b.getClass());
        game.showGameView(b.getClass());
        assertNull(game.getGameMixView());
        // The previous view is recorded by class: A was shown before B, so this is View.class.
        assertEquals(View.class, game.getPrevView());
        assertSame(game, b.getRoot());
        assertEquals(b.getStages(), inputStages());
    }

    @Test
    public void overlayDrawsLastAndTakesInput() {
        game.showGameView(View.class);
        game.showMixedView(b.getClass());
        assertEquals(b.getStages(), inputStages());
        game.render();
        game.hideMixedView();
        assertEquals(a.getStages(), inputStages());
        game.render();
        // In the first frame overlay B draws after A with all its hooks; once B is hidden, only A
        // draws.
        assertEquals(Arrays.asList("A pre", "A", "A post", "B pre", "B", "B post", "A pre", "A", "A post"), log);
        clearInvocations(input);
        // A second hide with no overlay shown must leave input untouched.
        game.hideMixedView();
        verifyNoInteractions(input);
    }

    @Test
    public void screenClearsInViewColorElseDisplayColor() {
        game.setBackgroundColor(Color.RED);
        game.render();
        assertTrue(log.isEmpty());
        game.showGameView(View.class);
        game.render();
        a.setBackgroundColor(Color.BLUE);
        game.render();
        // Red is set on the first two frames, first with no view and then with A lacking its own
        // colour; blue appears only on the third frame. The screen is cleared of colour and depth
        // on every frame, even the one with no view.
        verify(gl, times(2)).glClearColor(1, 0, 0, 1);
        verify(gl).glClearColor(0, 0, 1, 1);
        verify(gl, times(3)).glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
    }

    @Test
    public void stagesDrawInOrderWithOwnViewportThenAct() {
        Actor actor = spy(new Actor());
        a.addActor(actor);
        Stage under = new Stage(new ScreenViewport(), batch("under"));
        a.addStage(under, 0);
        under.getViewport().setScreenX(7);
        // Logging each glViewport x shows that every stage applies its own viewport just before it
        // draws: 7 for the under stage, then 0 for the root stage.
        doAnswer(i -> log.add("viewport " + i.getArgument(0))).when(gl).glViewport(anyInt(), anyInt(), anyInt(), anyInt());
        game.showGameView(View.class);
        game.render();
        assertEquals(Arrays.asList("A pre", "viewport 7", "under", "viewport 0", "A", "A post"), log);
        InOrder order = inOrder(actor);
        order.verify(actor).draw(any(), anyFloat());
        // The actor is drawn before it acts within a single render.
        order.verify(actor).act(anyFloat());
    }

    @Test
    public void addAndRemoveStageKeepInputAlignedWithDrawOrder() {
        Stage first = new Stage(new ScreenViewport(), batch("first"));
        a.addStage(new Stage(new ScreenViewport(), batch("last")));
        a.addStage(first, 0);
        a.updateInput();
        assertEquals(a.getStages(), inputStages());
        assertSame(first, a.getStages().get(0));
        // The stages are now first, root, last, so index 2 is the last stage. Removing it, and
        // removing first by reference, leaves only the root stage.
        a.removeStage(2);
        a.removeStage(first);
        a.updateInput();
        assertEquals(Collections.singletonList(a.getRootStage()), inputStages());
    }

    @Test
    public void transitObjectsByClassAndByName() {
        game.addTransitObject(new ArrayList<>());
        game.addTransitObject("score", 5);
        assertNotNull(game.getTransitObject(ArrayList.class));
        // Lookup by class is exact, so the ArrayList is not found under List.class.
        assertNull(game.getTransitObject(List.class));
        assertEquals(5, game.getTransitObject("score"));
        game.deleteTransitObject("score");
        assertNull(game.getTransitObject("score"));
    }

    @Test
    public void backKeyHeldThenReleasedCallsOnBackPressOnce() {
        // BACK is held for two frames and then released for two, yet onBackPress is counted once
        // in all, not once per frame held.
        when(input.isKeyPressed(Input.Keys.BACK)).thenReturn(true, true, false, false);
        game.showGameView(View.class);
        for (int i = 0; i < 4; i++) {
            game.render();
        }
        assertEquals(1, a.backs);
    }

    @Test
    public void requestDrawShapeUsesRootCameraOnlyWithRenderer() {
        ShapeRenderer shapes = mock(ShapeRenderer.class);
        a.setShapeRender(shapes);
        a.setTypeShape(ShapeRenderer.ShapeType.Filled);
        // draw is called directly, without render, and still runs the pre and post hooks. Only the
        // first call, made while a renderer is set, adds a shape entry.
        a.draw();
        a.setShapeRender(null);
        a.draw();
        InOrder order = inOrder(shapes);
        // The renderer takes the combined matrix of the root stage camera and begins with the
        // shape type set earlier.
        order.verify(shapes).setProjectionMatrix(a.getRootStage().getCamera().combined);
        order.verify(shapes).begin(ShapeRenderer.ShapeType.Filled);
        order.verify(shapes).end();
        assertEquals(Arrays.asList("A pre", "A", "A post", "A shape", "A pre", "A", "A post"), log);
    }
}
