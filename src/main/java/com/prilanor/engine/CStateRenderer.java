package com.prilanor.engine;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Abstract OpenGL ES renderer for the game engine.
 *
 * <p>Tracks which GL state flags are currently set and forwards the GL
 * lifecycle and touch events to the {@link GameActivity}. Concrete
 * subclasses issue the actual GL calls.</p>
 *
 * <p>Implements {@link GLSurfaceView.Renderer} for the GL lifecycle and
 * {@link View.OnTouchListener} to receive touch events.</p>
 */
public abstract class CStateRenderer implements GLSurfaceView.Renderer, View.OnTouchListener {

    /** The parent Activity. */
    GameActivity game;
    /** The OpenGL surface view. */
    GLSurfaceView glSurface;
    public int nearestFilter;
    public int linearFilter;
    public int wrapMode;
    public int defaultWrapT;

    // ---- Blend mode constants ----
    public final int MODE_OPAQUE = 0;
    public final int MODE_ALPHA = 1;
    public final int MODE_ADDITIVE = 2;

    /** Current blend mode. */
    BlendState blendMode = BlendState.AlphaBlend;

    // ---- GL state tracking flags ----
    boolean blendEnabled;
    boolean depthEnabled;
    boolean lightingEnabled;
    boolean vertexArrayEnabled;
    boolean textureEnabled;
    /** Number of tracked texture units. */
    int maxTextureUnits = 4;
    /** Per-texture-unit enabled state. */
    boolean[] textureUnitEnabled = new boolean[maxTextureUnits];
    /** Per-texture-unit bound state. */
    boolean[] textureUnitBound = new boolean[maxTextureUnits];
    /** Number of RenderBatch slots available. */
    int maxBuffers = 8;
    /** Current solid color (sprite tint) components. */
    float solidR, solidB, solidG, solidA = 1.0f;

    /** Clear color components. */
    float clearColorR, clearColorG, clearColorB, clearColorA = 1.0f;

    /** Pre-allocated matrix for computing the default view. */
    CMatrix matrix = new CMatrix();
    /** Paused state. */
    boolean paused;
    /** Set once the default GL state has been restored. */
    boolean released = true;
    /** Default render state flags. */
    RenderState renderState = new RenderState();
    public boolean dirty;
    /** RenderBatch slots. */
    VBO[] buffers;

    /**
     * Restores the default viewport, projection and view matrix.
     */
    public void setUpView() {
        // Map screen pixels to virtual coordinates.
        game.setUpViewPort(glSurface.getWidth(), glSurface.getHeight());
        // The viewport is read only after updateScreenSize has refreshed game.viewport from the
        // view's current size.
        setViewPort(game.viewport[0], game.viewport[1],
            game.viewport[2], game.viewport[3]);

        // Create the default orthographic projection matrix,
        // scaled to the virtual resolution.
        CMatrix.orthoM(game.projectionMatrix, 0f, game.nativeWidth, game.nativeHeight,
            0f, -1f, 1f);
        // The projection is built in projectionMatrix first and then copied, so the buffer is
        // filled before setProjection reads it.
        game.copyMatrix(game.projectionMatrix, game.standardProjectionsMatrix);

        // Reset model-view to identity.
        CMatrix.setIdentityM(game.standardViewMatrix);
        game.copyMatrix(game.standardViewMatrix, game.viewMatrix);

        // Apply the new projection and view to the GL pipeline.
        setProjection(game.projectionMatrix);
        // The preallocated matrix is overwritten on every call and passed to loadMatrix, which
        // does nothing unless a subclass overrides it.
        CMatrix.multiplyMM(matrix, game.viewMatrix, game.modelMatrix);
        loadMatrix(matrix);
    }

    /**
     * Resets all RenderBatch slots to null.
     */
    public void reset() {
        // Only the slot references are dropped here. Setting released makes a following release()
        // skip its restore pass.
        for (int i = 0; i < maxBuffers; i++) {
            buffers[i] = null;
        }
        released = true;
    }

    /**
     * Constructs the renderer and allocates the buffer slots.
     *
     * @param game the parent Activity
     */
    CStateRenderer(GameActivity game) {
        // Field initializers have already run, so maxBuffers is 8 when the array is sized.
        dirty = false;
        // Allocate the slots for batches.
        buffers = new VBO[maxBuffers];
        for (int i = 0; i < maxBuffers; i++)
            buffers[i] = null;
        // Nothing above this line uses game.
        this.game = game;
    }

    // ---- GPU state methods (implemented by subclasses) ----

    public abstract void setCulling(boolean enabled);
    public abstract void setBlend(boolean enabled);
    public abstract void setDepthTest(boolean enabled);
    public void setLighting(boolean enabled) {}

    /** Deletes the GL texture with this name. */
    public abstract void deleteTexture(int texture);

    /** Enables or disables GL_TEXTURE_2D on a texture unit. */
    public abstract void setTextureUnitEnabled(int unit, boolean enabled);

    /**
     * Sets a texture parameter.
     *
     * @param target the texture parameter target
     * @param mode   the parameter value
     */
    public abstract void setTextureParam(int target, int mode);

    /** Enables or disables the vertex position array. */
    public abstract void setVertexArrayEnabled(boolean enabled);
    /** Binds a Texture object for rendering. */
    public abstract void bindTexture(Texture2D texture);
    /** Enables or disables a texture unit's texture coordinate array. */
    public abstract void setTexCoordArrayEnabled(int unit, boolean enabled);
    /** Loads the modelview and projection matrix onto the GL pipeline. */
    public abstract void setMatrices(CMatrix modelView, CMatrix projection);
    /** Loads the projection matrix onto the GL pipeline. */
    public abstract void setProjection(CMatrix projection);
    /** Loads the view matrix onto the GL pipeline. */
    public void loadMatrix(CMatrix view) {}

    /** Sets the texture wrap mode. */
    public abstract void setTextureWrap(int unit, int mode);

    /** Enables or disables fog rendering. */
    public abstract void setFogEnabled(boolean enabled);

    /** Sets the blend function based on a BlendMode. */
    public abstract void setBlendMode(BlendState mode);

    public abstract void setTexCoordBuffer(FloatBuffer texCoords);
    public abstract void setVertexBuffer(FloatBuffer vertex);

    /** Draws indexed vertex data. */
    public abstract void drawIndexed(int count, ShortBuffer indices);

    /** Draws indexed vertex data. */
    public abstract void drawElements(int count, ShortBuffer indices);

    /** Sets the viewport rectangle. */
    public abstract void setViewPort(int x, int y, int width, int height);

    /** Generates and returns a new GL texture name. */
    public abstract int generateTexture();

    /** Clears the screen. */
    public abstract void clearColorBuffer();

    /** Stores the clear color.
     *
     * @param r clear color red channel [0-1]
     * @param g clear color green channel [0-1]
     * @param b clear color blue channel [0-1]
     * @param a clear color alpha channel [0-1]
     */
    public void setClearColor(float r, float g, float b, float a) {
        // This only stores the values; nothing is sent to GL here.
        clearColorR = r;
        clearColorB = b;
        clearColorG = g;
        clearColorA = a;
    }

    /** Sets the solid color parameters.
     *
     * @param r red channel [0-1]
     * @param g green channel [0-1]
     * @param b blue channel [0-1]
     * @param a alpha channel [0-1]
     */
    public void setSolidColor(float r, float g, float b, float a) {
        // This only stores the values; no GL call is made here.
        solidR = r;
        solidB = b;
        solidG = g;
        solidA = a;
    }

    /**
     * Called each frame by the GL render loop.
     * Delegates to {@link GameActivity#onDrawFrame()}.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // GLSurfaceView calls this on its render thread, not the UI thread.
        game.onDrawFrame();
    }

    /**
     * Called when the GL surface is resized.
     * Updates screen size and viewport.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // width and height are the new surface size in pixels; the viewport comes from
        // game.viewport as updated by that call.
        game.setUpViewPort(width, height);
        setViewPort(game.viewport[0], game.viewport[1],
            game.viewport[2], game.viewport[3]);
    }

    /**
     * Called when the GL surface is created or recreated.
     *
     * <p>Clears the batch slots and cached state, sets GL state defaults
     * (clear color, texturing) and calls {@link GameActivity#onSurfaceCreated}.</p>
     *
     * @param eglConfig the EGL configuration
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // A new surface means a new GL context, so handles from the old one are dropped before
        // initSurface creates fresh ones.
        reset();
        resetState();
        // The default solid color is opaque white.
        setSolidColor(1.0f, 1.0f, 1.0f, 1.0f);
        setVertexArrayEnabled(true);
        setTexCoordArrayEnabled(0, true);
        game.onSurfaceCreated(gl, eglConfig);
    }

    /**
     * Forwards a touch event to {@link GameActivity#onTouch}.
     *
     * @param view  the touched View
     * @param event the motion event
     *
     * @return true if the touch was handled
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true tells Android the event was consumed.
        return game.onTouch(view, event);
    }

    /**
     * Clears the cached GL objects and the tracked state flags.
     */
    public void resetState() {
        // These caches are static, so clearing them affects every user of GameActivity.
        GameActivity.currentTexture0 = null;
        GameActivity.currentTexture1 = null;
        GameActivity.currentTexture2 = null;
        blendEnabled = false;
        lightingEnabled = false;
        vertexArrayEnabled = false;
        textureEnabled = false;
        // The loop bound is maxTextureUnits, the same size both arrays were allocated with.
        for (int i = 0; i < maxTextureUnits; i++) {
            textureUnitEnabled[i] = false;
            textureUnitBound[i] = false;
        }
        dirty = false;
    }

    /**
     * Restores the default GL state, unless it has already been restored.
     */
    public void release() {
        // released is set before the GL calls, so a repeated call does nothing until something
        // clears the flag.
        if (!released) {
            released = true;
            setBlend(false);
            // Unit 0 keeps GL_TEXTURE_2D enabled.
            setTextureUnitEnabled(0, true);
            setDepthTest(false);
            // Units 1 to 3 are hard-coded to match maxTextureUnits of 4, which leaves unit 0 as
            // the only enabled unit.
            setTexCoordArrayEnabled(1, false);
            setTexCoordArrayEnabled(2, false);
            setTexCoordArrayEnabled(3, false);
            setTexCoordArrayEnabled(0, true);
            setVertexArrayEnabled(true);
            setCulling(false);
            setLighting(false);
            game.loadProjectionMatrix(null);
            game.loadModelMatrix(null);
            game.loadViewMatrix(null);
            setFogEnabled(false);
        }
    }

    // ---- Inner classes ----

    /**
     * Stores a set of rendering state flags.
     */
    class RenderState {
        boolean blend;
        boolean depth;
        boolean lighting;
        boolean[] textureUnits;
        boolean vertexArray;
        boolean dither;
        boolean cull;

        /**
         * These defaults have blend, depth and the vertex array on, and only texture unit 0 enabled.
         */
        RenderState() {
            blend = true;
            depth = true;
            lighting = false;
            // This is sized from the outer maxTextureUnits. It works because renderState is
            // initialized after that field, being declared later.
            textureUnits = new boolean[maxTextureUnits];
            vertexArray = true;
            dither = false;
            cull = false;
            textureUnits[0] = true;
        }
    }
}
