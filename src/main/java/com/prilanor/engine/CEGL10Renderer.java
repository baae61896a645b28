/*
 * Implements the engine's renderer on the OpenGL ES 1.x fixed-function pipeline. The constructor
 * builds a GLSurfaceView, registers itself as its renderer and touch listener, and adds the view
 * to a new activity layout when none exists; the GL thread then calls onSurfaceCreated, and the
 * engine drives drawing through these overrides. The toggle setters compare against a flag cached
 * in CStateRenderer, call GL only on a change, and, except setTextureUnitEnabled, record the value
 * in renderState while released is false. Matrices are loaded directly into the projection and
 * modelview stacks.
 */
package com.prilanor.engine;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CEGL10Renderer extends CStateRenderer
{
    /**
     * Size of the units array; the constructor creates one TextureUnit for each index.
     */
    int unitCount = 1024;
    /**
     * Per-unit record of a bound flag and optional index and vertex buffers; index is its position
     * in units.
     */
    class TextureUnit
    {
        boolean bound = false;
        ShortBuffer indices = null;
        FloatBuffer vertices = null;
        int index;
        public TextureUnit(int _index)
        {
            this.index = _index;
        }
    }
    TextureUnit[] units = new TextureUnit[1024];
    TextureUnit activeUnit = null;
    TextureUnit pendingUnit = null;

    CEGL10Renderer(GameActivity game)
    {
       super(game);
       // The inherited filter and wrap fields take this API's enum values.
       nearestFilter = GLES10.GL_NEAREST;
       linearFilter = GLES10.GL_LINEAR;
       wrapMode = GLES10.GL_CLAMP_TO_EDGE;
       defaultWrapT = GLES10.GL_REPEAT;

       for (int i = 0; i < unitCount; i++)
       {
           units[i] = new TextureUnit(i);
       }
        // init gl view
        glSurface = new GLSurfaceView(this.game);
        // Setting this makes setUpView enable dithering.
        this.game.softwareRenderer = true;

        // Passing true asks GLSurfaceView for a configuration with a depth buffer of at least 16
        // bits.
        glSurface.setEGLConfigChooser(true);
        glSurface.setRenderer(this);

        // The layout is made only once; if the activity already has one, this surface is not added
        // to it here.
        if (this.game.rl == null) {
        	this.game.rl = new RelativeLayout(this.game);
            this.game.rl.addView(glSurface);
            this.game.setContentView(this.game.rl);
        }

        glSurface.setOnTouchListener(this);
        // onSurfaceCreated sets the clear color again on the GL thread, where the context is
        // current.
        GLES10.glClearColor(0.0f,0.0f,0.0f,1.0f);
    }

    @Override
    public void setUpView()
    {
        // Applies the base setup, then the fixed-pipeline defaults: depth test off with LEQUAL
        // ready for later, 2D texturing and blending on, and ONE, ONE_MINUS_SRC_ALPHA, the same
        // factors setBlendMode uses for AlphaBlend.
        super.setUpView();

        GLES10.glClearColor(clearColorR,clearColorG,clearColorB,clearColorA);
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

        GLES10.glDisable(GLES10.GL_DEPTH_TEST);

        GLES10.glDepthFunc(GLES10.GL_LEQUAL);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);

        GLES10.glEnable(GLES10.GL_BLEND);
        if (game.softwareRenderer)
            GLES10.glEnable(GLES10.GL_DITHER);
        GLES10.glBlendFunc(GLES10.GL_ONE,GLES10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void setVertexBuffer(FloatBuffer vertexBuffer)
    {
        GLES10.glVertexPointer(3,GLES10.GL_FLOAT,0,vertexBuffer);
    }

    @Override
    public void setViewPort(int x, int y, int width, int height)
    {
        GLES10.glViewport(x, y, width, height);
    }

    @Override
    public void bindTexture(Texture2D tex)
    {   
    	if (tex == null) { return; }
    	
        // The static currentTexture0, which both renderers use, lets the bind be skipped for the
        // texture already bound on unit 0. setFilter still runs on every call.
        if (GameActivity.currentTexture0!=tex)
        {
            GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
            GLES10.glBindTexture(GLES10.GL_TEXTURE_2D,tex.texture);
        }

        tex.setFilter(GameActivity.bDontFilterTexture);

        GameActivity.currentTexture0 = tex;
    }
    
    @Override
    public void setMatrices(CMatrix view,CMatrix world)
    {
        // Loads game.projectionMatrix, then the product of world and view, built in the inherited
        // matrix field, as the modelview. All matrices are sent on every call.
        setProjection(game.projectionMatrix);
        CMatrix.multiplyMM(matrix,world,view);
        loadMatrix(matrix);
    }

    @Override
    public void drawIndexed(int indexCount, ShortBuffer indexBuffer) {
        // Draws with game.viewMatrix and game.modelMatrix rather than matrices passed in, and
        // reloads both stacks before every draw.
        setProjection(game.projectionMatrix);
        CMatrix.multiplyMM(matrix,game.viewMatrix,game.modelMatrix);
        loadMatrix(matrix);

        // Indices are read as unsigned shorts, so one draw can address at most 65536 vertices.
        GLES10.glDrawElements(GLES10.GL_TRIANGLES,indexCount,GLES10.GL_UNSIGNED_SHORT,indexBuffer );
    }

    @Override
    public void clearColorBuffer()
    {
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public int generateTexture()
    {
        int[] texIndex = new int[1];
        GLES10.glGenTextures(1, texIndex, 0);
        return texIndex[0];
    }

    @Override
    public void deleteTexture(int index)
    {
        GLES10.glDeleteTextures(1, new int[]{ index }, 0 );
    }

    @Override
    public void reset() {
        // After the base reset, every unit is marked unbound.
        super.reset();

        for (int i = 0; i < unitCount; i++)
        {
            units[i].bound = false;
        }
    }

    @Override
    public void drawElements(int indexCount, ShortBuffer shortBuffer) {

        GLES10.glDrawElements(GLES10.GL_TRIANGLES, indexCount, GLES10.GL_UNSIGNED_SHORT, shortBuffer);

    }

    @Override
    public void setBlend(boolean temporary)
    {
        // Toggles GL_ALPHA_TEST, cached in blendEnabled and copied to renderState.blend.
        if (blendEnabled != temporary) {
            if (temporary)
                GLES10.glEnable(GLES10.GL_ALPHA_TEST);
            else
                GLES10.glDisable(GLES10.GL_ALPHA_TEST);
        }

        blendEnabled = temporary;
        if (!released)
            renderState.blend = temporary;
    }

    @Override
    public void setDepthTest(boolean use)
    {
        // Toggles the per-vertex color client array, cached in lightingEnabled and
        // renderState.lighting.
        if (use)
        {
            if (!lightingEnabled) {
                GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
            }
        }
        else
        {
            if (lightingEnabled) {
                GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
            }
        }

        lightingEnabled = use;
        if (!released) {
            renderState.lighting = use;
        }
    }

    @Override
    public void setLighting(boolean temporary)
    {

    }

    @Override
    public void setCulling(boolean cull)
    {
        // Toggles the normal client array, cached in textureEnabled and renderState.cull.
        if (cull)
        {
            if (!textureEnabled) {
                GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
            }
        }
        else
        {
            if (textureEnabled) {
                GLES10.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
            }
        }

        textureEnabled = cull;
        if (!released) {
            renderState.cull = cull;
        }
    }

    @Override
    public void setTexCoordArrayEnabled(int index, boolean useTextures)
    {
        // Indices at or above maxTextureUnits are ignored. glClientActiveTexture chooses which
        // unit the following enable or disable, and later glTexCoordPointer calls, apply to.
        if (index < maxTextureUnits)
        {
            GLES10.glClientActiveTexture(GLES10.GL_TEXTURE0+index);

            if (useTextures)
            {
                if (!textureUnitEnabled[index])
                    GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            }
            else
            {
                if (textureUnitEnabled[index])
                    GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            }
            textureUnitEnabled[index] = useTextures;
            if (!released) {
                renderState.textureUnits[index] = useTextures;
            }
        }
    }

    @Override
    public void setTextureUnitEnabled(int index, boolean enabled)
    {
        // Selects the server-side unit, then toggles GL_TEXTURE_2D on it; only textureUnitBound
        // records this. That unit stays active, so later glTexParameter calls affect its texture
        // until bindTexture selects unit 0 again.
        if (index >= maxTextureUnits) { return; }

        GLES10.glActiveTexture(GLES10.GL_TEXTURE0+index);
        if (textureUnitBound[index] != enabled)
        {
            if (enabled) {
                GLES10.glEnable(GLES10.GL_TEXTURE_2D);
            } else {
                GLES10.glDisable(GLES10.GL_TEXTURE_2D);
            }
        }
        textureUnitBound[index] = enabled;
    }

    @Override
    public void setVertexArrayEnabled(boolean use)
    {
        if (use)
        {
            // Enables or disables the position client array, cached in vertexArrayEnabled and
            // renderState.vertexArray.
            if (!vertexArrayEnabled) {
                GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
            }
        }
        else
        {
            if (vertexArrayEnabled) {
                GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
            }
        }

        vertexArrayEnabled = use;
        if (!released) {
            renderState.vertexArray = use;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
       // Runs on the GL thread for each new context. A new context starts with default state, so
       // the clear color is sent again.
       super.onSurfaceCreated(gl, config);
       GLES10.glClearColor(clearColorR,clearColorG,clearColorB,clearColorA);
    }

    @Override
    public void loadMatrix(CMatrix matrix)
    {
        // Each loader sets its own matrix mode, because setProjection leaves GL_PROJECTION current
        // and this one leaves GL_MODELVIEW.
        GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        GLES10.glLoadMatrixf(matrix.matrix, 0);
    }

    @Override
    public void setProjection(CMatrix matrix)
    {
        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        GLES10.glLoadMatrixf(matrix.matrix, 0);
    }

    @Override
    public void resetState() {
        super.resetState();
    }


    @Override
    public void release() {
        // Unit references are cleared only while released is still false.
        if (!released) {
            activeUnit = null;
            pendingUnit = null;
        }
        super.release();
    }

    @Override
    public void setBlendMode(BlendState mode)
    {
        // Additive uses ONE, ONE; Multiply uses DST_COLOR, ZERO; NonPremultiplied uses SRC_ALPHA,
        // ONE_MINUS_SRC_ALPHA; Opaque uses ONE, ZERO. AlphaBlend and null fall through to ONE,
        // ONE_MINUS_SRC_ALPHA.
        if (mode != blendMode) {
            if (mode == BlendState.Additive) {
                GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE);
            } else if (mode == BlendState.Multiply) {
                GLES10.glBlendFunc(GLES10.GL_DST_COLOR, GLES10.GL_ZERO);
            } else if (mode == BlendState.NonPremultiplied) {
                GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
            } else if (mode == BlendState.Opaque) {
                GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ZERO);
            } else {
                GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
            }
            blendMode = mode;
        }
    }


    @Override
    public void setClearColor(float r, float g,float b, float a)
    {
        // The comparison runs before the superclass stores the new values, so GL is called only on
        // a change, and it then reads the stored fields.
        if ((this.clearColorA != a) ||
                (this.clearColorB != b) ||
                (this.clearColorG != g) ||
                (this.clearColorR != r))
                {
                    super.setClearColor(r, g, b, a);
                    GLES10.glClearColor(this.clearColorR, this.clearColorG, this.clearColorB, this.clearColorA);
                }
    }

    @Override
    public void setFogEnabled(boolean temporary)
    {
        // Toggles GL_DEPTH_TEST, cached in depthEnabled and renderState.depth.
        if (depthEnabled != temporary) {
            if (temporary)
                GLES10.glEnable(GLES10.GL_DEPTH_TEST);
            else
                GLES10.glDisable(GLES10.GL_DEPTH_TEST);
        }

        depthEnabled = temporary;
        if (!released)
            renderState.depth = temporary;
    }


    @Override
    public void setSolidColor(float solidR, float solidG, float solidB, float solidA) {

        if ((solidA != this.solidA) ||
                (solidB != this.solidB) ||
                (solidG != this.solidG) ||
                (solidR != this.solidR))
        {
            super.setSolidColor(solidR, solidG, solidB, solidA);
            // glColor4f sets the current color that applies when the color array is disabled.
            GLES10.glColor4f(solidR, solidG, solidB, solidA);
        }
    }


    @Override
    public void setTexCoordBuffer(FloatBuffer texCoords)
    {
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords);
    }


    @Override
    public void setTextureParam(int value, int type)
    {
        // value becomes the minification filter and type the magnification filter of the texture
        // bound on the active unit.
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,GLES10.GL_TEXTURE_MIN_FILTER,value);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,GLES10.GL_TEXTURE_MAG_FILTER,type);
    }

    @Override
    public void setTextureWrap(int type, int type2)
    {
        // type sets wrapping along S and type2 along T for the texture bound on the active unit.
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,GLES10.GL_TEXTURE_WRAP_S,type);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,GLES10.GL_TEXTURE_WRAP_T,type2);
    }


}
