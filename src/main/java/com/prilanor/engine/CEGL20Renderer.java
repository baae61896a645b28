/*
 * Implements the engine's renderer on OpenGL ES 2.0 by standing in for fixed-function switches
 * with shaders. The constructor asks a GLSurfaceView for an ES 2 context and stores the GLSL
 * sources. onSurfaceCreated compiles four programs, and prepareProgram looks up locations in the
 * textured program and makes it current. The setters map engine switches onto vertex attribute
 * arrays, uniforms and GL capabilities and skip calls when a cached value already matches. View
 * and projection are uploaded only when their changed flag is set, while the model matrix is sent
 * on every draw. Buffer bindings are cached as well, and reset and release clear that cache.
 */
package com.prilanor.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.RelativeLayout;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CEGL20Renderer extends CStateRenderer {

	private int program;
	// Cached state for the OpenGL ES 2 backend
	int boundVertexBuffer = -1, boundIndexBuffer = -1;
	/**
	 * Unit last requested through setActiveTextureUnit; setTexCoordBuffer uses it to choose which
	 * texcoord attribute gets the buffer.
	 */
	public int clientTextureUnit;
	// number of per-unit slots kept by this renderer
	int maxTextureUnits2 = 3;

	// Shader management
	boolean programReady = false;
	/**
	 * Three entries each, matching maxTextureUnits2. resetLocations clears every entry of
	 * unitDirty.
	 */
	private boolean[] unitDirty;
	private boolean[] unitFlags;

	/**
	 * The constructor gives each of these slot arrays three entries and sets all of them to -1.
	 */
	int[] attribSlots;
	int[] uniformSlots;
	int[] bufferSlots;
	int[] textureSlots;
	int[] samplerSlots;
	int[] colorSlots;
	int[] matrixSlots;
	int[] flagSlots;

	int[] viewSlots;
	int[] modelSlots;
	int[] projSlots;
	int[] fogSlots;

	/**
	 * Locations read from program once and copied into the working fields by prepareProgram. They
	 * are read again only after onSurfaceCreated clears locationsFetched.
	 */
	int positionLocation;
	int texCoordLocation;
	int colorLocation;
	int viewMatrixLocation;
	int modelMatrixLocation;
	int projMatrixLocation;
	int textureLocation;

	boolean locationsFetched;

	boolean initialized;
	int currentIndex;
	/**
	 * Other compiled programs: [0] vertex color with fog, [1] solid color, [2] two textures with
	 * fog.
	 */
	private int[] programs;

	// Uniform locations (cached per program)
	public int fogUniform;
	/**
	 * Working locations for the program in use. -1 means not looked up, and GL ignores uniform
	 * uploads to location -1.
	 */
	public int textureUniform;
	public int spareLocationA;
	public int spareLocationB;
	public int spareLocationC;
	public int spareLocationD;
	public int sFlagUniform;
	public int spareLocationE;
	public int viewMatrixUniform;
	public int modelMatrixUniform;
	public int projMatrixUniform;

	final String texVertexSource;

	final String texFragmentSource;

	final String colorVertexSource;

	final String fogFragmentSource;

	final String dualTexVertexSource;

	final String dualTexFragmentSource;

	final String plainVertexSource;

	final String solidFragmentSource;

	public int positionAttrib;
	public int texCoord2Enabled;
	public int colorAttrib;
	public int texCoordAttrib;
	public int texCoord2Attrib;

	private int colorUniform;
	private int secondTexFlagUniform;

	public int activeTextureUnit;

	CEGL20Renderer(GameActivity activity) {
		super(activity);

		initialized = true;
		currentIndex = 0;
		programs = new int[3];

		// Uniform locations (cached per program)
		fogUniform = -1;
		textureUniform = -1;
		spareLocationA = -1;
		spareLocationB = -1;
		spareLocationC = -1;
		spareLocationD = -1;
		sFlagUniform = -1;
		spareLocationE = -1;
		viewMatrixUniform = -1;
		modelMatrixUniform = -1;
		projMatrixUniform = -1;

		// Textured program made current by prepareProgram. The position is transformed by uPMatrix
		// * uVMatrix * uMMatrix, and each fragment is sColor times the unit-0 texel, so
		// setSolidColor tints every textured draw.
		texVertexSource = "#version 100\nattribute   vec3 vPosition;\nattribute   vec2 vTexCoord;\nuniform mat4 uMMatrix;\nuniform mat4 uVMatrix;\nuniform mat4 uPMatrix;\nvarying   vec2 tex_coord;\nvoid main() {\ntex_coord = vTexCoord;\nvec4 viewPos = (uPMatrix * uVMatrix* uMMatrix* vec4(vPosition, 1.0));\ngl_Position = viewPos;\n}\n";
		texFragmentSource = "#version 100\nprecision mediump float;\nuniform vec4 sColor;\nuniform sampler2D textureUnit0;\nvarying   vec2 tex_coord;\nvoid main() {\nvec4 texCol = texture2D(textureUnit0, tex_coord);" +
			"gl_FragColor  = sColor*texCol;\n}\n";
		// Passes vColor to the fragment stage, plus the view-space position (model then view) that
		// the fog step reads.
		colorVertexSource = "#version 100\nattribute   vec3 vPosition;\nattribute   vec2 vTexCoord;\nattribute   vec4 vColor;\nattribute   vec2 vTexCoord2;\nuniform mat4 uMMatrix;\nuniform mat4 uVMatrix;\nuniform mat4 uPMatrix;\nvarying   vec2 tex_coord;\nvarying   vec4 color;\nvarying   vec4 viewSpace;\nvoid main() {\ntex_coord = vTexCoord;" +
			"\ncolor = vColor;\nviewSpace = uMMatrix * vec4(vPosition, 1.0);\nviewSpace = uVMatrix * viewSpace;\ngl_Position = uPMatrix * viewSpace;\n}\n";
		// When fogEnabled is 1, the fog factor falls linearly from 1 at view distance 12 to 0 at
		// 70, and the color blends toward fogColor scaled by texel alpha. For example, |z| 41
		// gives (70-41)/58 = 0.5, an even mix. Otherwise the output is texel times vertex color.
		fogFragmentSource = "#version 100\nprecision mediump float;\nuniform sampler2D textureUnit0;\nuniform sampler2D textureUnit1;\nuniform int fogEnabled;\nvarying   vec2 tex_coord;\nvarying   vec2 tex_coord2;\nvarying   vec4 color;\nvarying   vec4 viewSpace;\nvoid main() {\nvec4 texCol = texture2D(textureUnit0, tex_coord);" +
			"if (fogEnabled==1)\n{\nfloat dist = 0.0;\nfloat start = 12.0;\nfloat end = 70.0;\ndist = abs(viewSpace.z);\nvec3 fogColor = vec3(0.35, 0.78, 1.0);\nfloat fogFactor = (end - dist)/(end - start);\nfogFactor = clamp( fogFactor, 0.0, 1.0 );\ngl_FragColor  = texCol * color;\nfogColor.rgb*=texCol.a;" +
			"\ngl_FragColor.rgb = mix(fogColor, gl_FragColor.rgb, fogFactor);\n}\nelse\ngl_FragColor  = texCol * color;\n}\n";
		// Same as the color vertex stage, with a second texture coordinate passed on.
		dualTexVertexSource = "#version 100\nattribute   vec3 vPosition;\nattribute   vec2 vTexCoord;\nattribute   vec4 vColor;\nattribute   vec2 vTexCoord2;\nuniform mat4 uMMatrix;\nuniform mat4 uVMatrix;\nuniform mat4 uPMatrix;\nvarying   vec2 tex_coord;\nvarying   vec2 tex_coord2;" +
			"\nvarying   vec4 color;\nvarying   vec4 viewSpace;\nvoid main() {\ntex_coord = vTexCoord;\ntex_coord2 = vTexCoord2;\ncolor = vColor;\nviewSpace = uMMatrix * vec4(vPosition, 1.0);\nviewSpace = uVMatrix * viewSpace;\ngl_Position = uPMatrix * viewSpace;\n}\n";
		// Multiplies the unit-0 and unit-1 texels, then applies the same fog and vertex-color step
		// as the single-texture fog shader.
		dualTexFragmentSource = "#version 100\nprecision mediump float;\nuniform sampler2D textureUnit0;\nuniform sampler2D textureUnit1;\nuniform int fogEnabled;\nvarying   vec2 tex_coord;\nvarying   vec2 tex_coord2;\nvarying   vec4 viewSpace;\nvarying "+
			"  vec4 color;\nvoid main() {\nvec4 texCol = texture2D(textureUnit0, tex_coord);texCol *= texture2D(textureUnit1, tex_coord2);\nif (fogEnabled==1)\n{\nfloat dist = 0.0;\nfloat start = 12.0;\nfloat end = 70.0;\ndist = abs(viewSpace.z);\nvec3 fogColor = vec3(0.35, 0.78, 1.0);\nfloat fogFactor = (end - dist)/(end - start);\nfogFactor = clamp( fogFactor," +
			" 0.0, 1.0 );\ngl_FragColor  = texCol * color;\nfogColor.rgb*=texCol.a;\ngl_FragColor.rgb = mix(fogColor, gl_FragColor.rgb, fogFactor);\n}\nelse\ngl_FragColor  = texCol * color;\n}\n";
		// Position-only stage paired with solidFragmentSource, which writes sColor unchanged.
		plainVertexSource = "#version 100\nattribute   vec3 vPosition;\nuniform mat4 uMMatrix;\nuniform mat4 uVMatrix;\nuniform mat4 uPMatrix;\nvarying   vec4 viewSpace;\nvoid main() {\nviewSpace = uMMatrix * vec4(vPosition, 1.0);\nviewSpace = uVMatrix * viewSpace;\ngl_Position = uPMatrix * viewSp" +
			"ace;\n}\n";
		solidFragmentSource = "#version 100\nprecision mediump float;\nuniform vec4 sColor;\nvoid main() {\ngl_FragColor  = sColor;\n}\n";

		unitDirty = new boolean[3];
		unitFlags = new boolean[3];
		attribSlots = new int[3];
		uniformSlots = new int[3];
		bufferSlots = new int[3];
		textureSlots = new int[3];
		samplerSlots = new int[3];
		colorSlots = new int[3];
		matrixSlots = new int[3];
		flagSlots = new int[3];
		viewSlots = new int[3];
		modelSlots = new int[3];
		projSlots = new int[3];
		fogSlots = new int[3];
		positionLocation = -1;
		texCoordLocation = -1;
		colorLocation = -1;
		viewMatrixLocation = -1;
		modelMatrixLocation = -1;
		projMatrixLocation = -1;
		textureLocation = -1;
		locationsFetched = false;

		positionAttrib = -1;
		texCoord2Enabled = -1;
		colorAttrib = -1;
		texCoordAttrib = -1;
		texCoord2Attrib = -1;
		clientTextureUnit = 0;
		activeTextureUnit = 0;

		colorUniform = -1;
		secondTexFlagUniform = -1;

		// Default texture filter and wrap modes
		nearestFilter = GLES20.GL_NEAREST;
		linearFilter = GLES20.GL_LINEAR;
		wrapMode = GLES20.GL_CLAMP_TO_EDGE;
		defaultWrapT = GLES20.GL_REPEAT;

		glSurface = new GLSurfaceView(game);
		// The client version has to be set before setRenderer, which starts the GL thread;
		// GLSurfaceView throws if it is set afterwards.
		glSurface.setEGLContextClientVersion(2);
		glSurface.setEGLConfigChooser(true);
		glSurface.setRenderer(this);
		ActivityManager activityManager = (ActivityManager)game.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// is16BitScreenMode is true only when reqGlEsVersion reports 0; any nonzero value leaves it
		// false.
		game.is16BitScreenMode = configurationInfo.reqGlEsVersion == 0 ? true : false;
		// The layout is made only once; if the activity already has one, this surface is not added
		// to it here.
		if (game.rl == null) {
			game.rl = new RelativeLayout(game);
			game.rl.addView(glSurface);
			game.setContentView(game.rl);
		}
		glSurface.setOnTouchListener(this);

		for (int i = 0; i < maxTextureUnits2; i++) {
			unitFlags[i] = false;
			attribSlots[i] = -1;
			uniformSlots[i] = -1;
			bufferSlots[i] = -1;
			textureSlots[i] = -1;
			samplerSlots[i] = -1;
			colorSlots[i] = -1;
			matrixSlots[i] = -1;
			flagSlots[i] = -1;
			viewSlots[i] = -1;
			modelSlots[i] = -1;
			projSlots[i] = -1;
			fogSlots[i] = -1;
		}
		// Runs before the GL thread has a context; onSurfaceCreated sends the clear color again
		// once one exists.
		GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	/**
	 * Binding 0, as both draw methods do, unbinds any element buffer object, so glDrawElements
	 * reads indices from the client ShortBuffer.
	 */
	public void bindIndexBuffer(int index) {
		if (index != boundIndexBuffer) {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, index);
			boundIndexBuffer = index;
		}
	}

	@Override
	public void bindTexture(Texture2D textureId) {
		if (textureId == null) {
			return;
		}

		// Unit 0 is selected before binding because prepareProgram points the textureUnit0 sampler
		// at unit 0.
		if (GameActivity.currentTexture0 != textureId) {
			setActiveTextureUnit(0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId.texture);
		}
		textureId.setFilter(GameActivity.bDontFilterTexture);
		GameActivity.currentTexture0 = textureId;
	}

	@Override
	public void setMatrices(CMatrix modelMatrix, CMatrix viewMatrix) {
		if (game.viewMatrix.changed) {
			GLES20.glUniformMatrix4fv(viewMatrixUniform, 1, false, game.viewMatrix.matrix, 0);
			game.viewMatrix.changed = false;
		}
		GLES20.glUniformMatrix4fv(modelMatrixUniform, 1, false, modelMatrix.matrix, 0);
		if (game.projectionMatrix.changed) {
			GLES20.glUniformMatrix4fv(projMatrixUniform, 1, false, game.projectionMatrix.matrix, 0);
			game.projectionMatrix.changed = false;
		}
	}

	public void bindVertexBuffer(int index) {
		if (index != boundVertexBuffer) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, index);
			boundVertexBuffer = index;
		}
	}

	@Override
	public void setVertexBuffer(FloatBuffer vertices) {
		// Binding buffer 0 makes GL read the FloatBuffer as client memory rather than as an offset
		// into a buffer object. Each vertex is three tightly packed floats.
		bindVertexBuffer(0);
		GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, vertices);
	}

	@Override
	public void clearColorBuffer() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void setViewPort(int left, int top, int right, int bottom) {
		GLES20.glViewport(left, top, right, bottom);
	}

	@Override
	public int generateTexture() {
		int textures[] = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		return textures[0];
	}

	@Override
	public void deleteTexture(int index)
	{
		GLES20.glDeleteTextures(1, new int[]{index}, 0);
	}

	@Override
	public void reset() {
		// Clearing the buffer caches makes the next bind call reach GL whatever was bound before.
		boundVertexBuffer = -1;
		boundIndexBuffer = -1;
		super.reset();
	}

	/**
	 * Does nothing once programReady is set. Otherwise it resets the base state, clears the
	 * working locations, reads locations from program unless they are cached, copies them into the
	 * working fields, and makes program current. glUseProgram comes before the uniform calls
	 * because glUniform writes to the program in use.
	 */
	public void prepareProgram() {
		if (!programReady) {
			resetState();
			resetLocations();
			if (!locationsFetched)
			{
				positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
				texCoordLocation = GLES20.glGetAttribLocation(program, "vTexCoord");
				colorLocation = GLES20.glGetUniformLocation(program, "sColor");
				viewMatrixLocation = GLES20.glGetUniformLocation(program, "uVMatrix");
				modelMatrixLocation = GLES20.glGetUniformLocation(program, "uMMatrix");
				projMatrixLocation = GLES20.glGetUniformLocation(program, "uPMatrix");
				textureLocation = GLES20.glGetUniformLocation(program, "textureUnit0");
				locationsFetched = true;
			}
			positionAttrib = positionLocation;
			texCoordAttrib = texCoordLocation;
			colorUniform = colorLocation;
			viewMatrixUniform = viewMatrixLocation;
			modelMatrixUniform = modelMatrixLocation;
			projMatrixUniform = projMatrixLocation;
			textureUniform = textureLocation;
			programReady = true;
			GLES20.glUseProgram(program);
			GLES20.glUniform1i(textureUniform, 0);
			updateFogUniform();
		}
		
	}

	@Override
	public void setBlend(boolean enable) {
		// Sends the switch as 1 or 0 in the sFlag uniform, only on a change; renderState.blend is
		// not updated here.
		if (blendEnabled != enable)
			GLES20.glUniform1i(sFlagUniform, enable ? 1 : 0);
		blendEnabled = enable;
	}

	@Override
	public void setDepthTest(boolean enable) {
		// Enables the texCoord2Enabled attribute array and sets the second-texture flag uniform to
		// 1, or reverses both, cached in lightingEnabled.
		if (enable) {
			if (!lightingEnabled) {
				GLES20.glEnableVertexAttribArray(texCoord2Enabled);
				GLES20.glUniform1i(secondTexFlagUniform, 1);
			}
		} else if (lightingEnabled) {
			GLES20.glDisableVertexAttribArray(texCoord2Enabled);
			GLES20.glUniform1i(secondTexFlagUniform, 0);
		}
		lightingEnabled = enable;
	}

	@Override
	public void setBlendMode(BlendState mode) {
		// Same factor mapping as the ES 1 renderer; AlphaBlend and null both take the final ONE,
		// ONE_MINUS_SRC_ALPHA branch.
		if (mode != blendMode) {
			if (mode == BlendState.Additive)
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
			else if (mode == BlendState.Multiply)
				GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
			else if (mode == BlendState.NonPremultiplied)
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			else if (mode == BlendState.Opaque)
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
			else GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			blendMode = mode;
		}
	}

	@Override
	public void setSolidColor(float r, float g, float b, float a) {
		// Uploads sColor, which the textured program multiplies into every texel. The value goes
		// to whichever program is current at the time of the call.
		if (solidA != a || solidB != b || solidG != g || solidR != r) {
			super.setSolidColor(r, g, b, a);
			GLES20.glUniform4f(colorUniform, r, g, b, a);
		}
	}

	@Override
	public void setTexCoordBuffer(FloatBuffer texCoords) {
		bindVertexBuffer(0);
		// Unit 0 feeds vTexCoord, and unit 1 feeds the second texcoord attribute only when more
		// than one unit exists; any other unit's buffer is not used.
		if (clientTextureUnit == 0)
			GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		else if (clientTextureUnit == 1 && maxTextureUnits > 1)
			GLES20.glVertexAttribPointer(texCoord2Attrib, 2, GLES20.GL_FLOAT, false, 0, texCoords);
	}

	@Override
	public void setFogEnabled(boolean enable) {
		// Toggles GL_DEPTH_TEST, cached in depthEnabled and renderState.depth.
		if (depthEnabled != enable) {
			if (enable)
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			else GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		depthEnabled = enable;
		if (!released)
			renderState.depth = enable;
	}

	@Override
	public void setCulling(boolean enable) {
		// Toggles the color attribute array, cached in textureEnabled and renderState.cull.
		if (enable) {
			if (!textureEnabled)
				GLES20.glEnableVertexAttribArray(colorAttrib);
		} else if (textureEnabled)
			GLES20.glDisableVertexAttribArray(colorAttrib);
		textureEnabled = enable;
		if (!released)
			renderState.cull = enable;
	}

	@Override
	public void setTexCoordArrayEnabled(int unit, boolean enable) {
		// Unit 0 controls vTexCoord and unit 1 controls the second texcoord array when
		// maxTextureUnits > 1. For other units only the cached flags change.
		setActiveTextureUnit(unit);
		if (enable) {
			if (!textureUnitEnabled[unit]) {
				if (unit == 0)
					GLES20.glEnableVertexAttribArray(texCoordAttrib);
				else if (unit == 1 && maxTextureUnits > 1)
					GLES20.glEnableVertexAttribArray(texCoord2Attrib);
			}
		} else if (textureUnitEnabled[unit]) {
			if (unit == 0)
				GLES20.glDisableVertexAttribArray(texCoordAttrib);
			else if (unit == 1 && maxTextureUnits > 1)
				GLES20.glDisableVertexAttribArray(texCoord2Attrib);
		}
		textureUnitEnabled[unit] = enable;
		if (!released)
			renderState.textureUnits[unit] = enable;
	}

	@Override
	public void setTextureUnitEnabled(int unit, boolean enable) {
		setActiveTextureUnit(unit);
		// For units up to and including maxTextureUnits only the cached flag changes, since ES 2
		// does not accept GL_TEXTURE_2D as a glEnable capability. With maxTextureUnits 2, units 0,
		// 1 and 2 all return here.
		if (textureUnitBound[unit] != enable) {
			if (unit <= maxTextureUnits)
			{
				textureUnitBound[unit] = enable;
				return;
			}
			if (enable) {
				GLES20.glEnable(GLES20.GL_TEXTURE_2D);
			} else {
				GLES20.glDisable(GLES20.GL_TEXTURE_2D);
			}
		}
		textureUnitBound[unit] = enable;
	}

	@Override
	public void setVertexArrayEnabled(boolean enable) {
		// Enables or disables the position attribute array, cached in vertexArrayEnabled and
		// renderState.vertexArray.
		if (enable) {
			if (!vertexArrayEnabled)
				GLES20.glEnableVertexAttribArray(positionAttrib);
		} else
		if (vertexArrayEnabled)
			GLES20.glDisableVertexAttribArray(positionAttrib);
		vertexArrayEnabled = enable;
		if (!released)
			renderState.vertexArray = enable;
	}

	@Override
	public void setTextureParam(int param1, int param2) {
		// param1 becomes the minification filter and param2 the magnification filter of the
		// texture bound on the active unit.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, param1);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, param2);
	}

	@Override
	public void setTextureWrap(int ws, int wt) {
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, ws);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wt);
	}

	/**
	 * Compiles both stages and links them. A stage that fails to compile is logged, deleted and
	 * replaced by 0, and a link failure is only logged. The program id is returned whether or not
	 * linking succeeded.
	 */
	int compileProgram(String vertexSource, String fragmentSource) {
		int vshader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		int fshader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		GLES20.glShaderSource(vshader, vertexSource);
		GLES20.glCompileShader(vshader);
		int vstatus[] = new int[1];
		GLES20.glGetShaderiv(vshader, GLES20.GL_COMPILE_STATUS, vstatus, 0);
		if (vstatus[0] == 0)
		{
			Log.e("Shader", "Could not compile vshader");
			Log.v("Shader", "Could not compile vshader:" + GLES20.glGetShaderInfoLog(vshader));
			GLES20.glDeleteShader(vshader);
			vshader = GLES20.GL_FALSE;
		}
		GLES20.glShaderSource(fshader, fragmentSource);
		GLES20.glCompileShader(fshader);
		int fstatus[] = new int[1];
		GLES20.glGetShaderiv(fshader, GLES20.GL_COMPILE_STATUS, fstatus, 0);
		if (fstatus[0] == 0)
		{
			Log.e("Shader", "Could not compile fshader");
			Log.v("Shader", "Could not compile fshader:" + GLES20.glGetShaderInfoLog(fshader));
			GLES20.glDeleteShader(fshader);
			fshader = GLES20.GL_FALSE;
		}
		int progId = GLES20.glCreateProgram();
		GLES20.glAttachShader(progId, vshader);
		GLES20.glAttachShader(progId, fshader);
		GLES20.glLinkProgram(progId);
		int lstatus[] = new int[1];
		GLES20.glGetProgramiv(progId, GLES20.GL_LINK_STATUS, lstatus, 0);
		if (lstatus[0] == 0)
		{
			Log.e("Shader", "Could not link shader");
			Log.v("Shader", "Could not link shader:" + GLES20.glGetProgramInfoLog(progId));
		}
		return progId;
	}

	/**
	 * Clearing programReady makes the next prepareProgram do a full setup. The raw cached
	 * locations survive unless locationsFetched is also cleared.
	 */
	void resetLocations() {
		colorUniform = -1;
		secondTexFlagUniform = -1;
		viewMatrixUniform = -1;
		modelMatrixUniform = -1;
		projMatrixUniform = -1;
		positionAttrib = -1;
		texCoord2Enabled = -1;
		colorAttrib = -1;
		texCoordAttrib = -1;
		texCoord2Attrib = -1;

		textureUniform = -1;
		spareLocationA = -1;
		spareLocationB = -1;
		spareLocationC = -1;
		spareLocationD = -1;
		sFlagUniform = -1;
		spareLocationE = -1;

		programReady = false;
		for (int i = 0; i < maxTextureUnits2; i++)
			unitDirty[i] = false;
	}
	
	/**
	 * Records the requested unit even when it is at or beyond maxTextureUnits, in which case GL's
	 * active unit stays where it was. For example, with two units, requesting 1 selects
	 * GL_TEXTURE1; requesting 4 next leaves GL on unit 1 while clientTextureUnit reads 4.
	 */
	public void setActiveTextureUnit(int clientTexture) {
		if ((clientTextureUnit != clientTexture)) {
			clientTextureUnit = clientTexture;
			if (clientTexture >= maxTextureUnits)
				return;
			if (activeTextureUnit != clientTexture) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + clientTexture);
				activeTextureUnit = clientTexture;
			}
		}
	}

	void updateFogUniform() {
		// The fog flag follows the inherited paused field: 1 while paused, 0 otherwise.
		GLES20.glUniform1i(fogUniform, paused ? 1 : 0);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// Runs on the GL thread for each new context, where earlier program and location ids no
		// longer apply. The programs are rebuilt and both ready flags cleared, so prepareProgram
		// looks up fresh locations before the base setup runs.
		program = compileProgram(texVertexSource, texFragmentSource);
		programs[0] = compileProgram(colorVertexSource, fogFragmentSource);
		programs[1] = compileProgram(plainVertexSource, solidFragmentSource);
		programs[2] = compileProgram(dualTexVertexSource, dualTexFragmentSource);
		programReady = false;
		locationsFetched = false;
		prepareProgram();
		super.onSurfaceCreated(unused, config);
		GLES20.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
	}

	@Override
	public void setUpView() {
		// Applies the same defaults as the ES 1 renderer, then sends any changed view or
		// projection matrix. This needs the program from prepareProgram to be in use.
		super.setUpView();
		GLES20.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		GLES20.glEnable(GLES20.GL_BLEND);
		if (game.softwareRenderer)
			GLES20.glEnable(GLES20.GL_DITHER);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		if (game.viewMatrix.changed) {
			GLES20.glUniformMatrix4fv(viewMatrixUniform, 1, false, game.viewMatrix.matrix, 0);
			game.viewMatrix.changed = false;
		}
		if (game.projectionMatrix.changed) {
			GLES20.glUniformMatrix4fv(projMatrixUniform, 1, false, game.projectionMatrix.matrix, 0);
			game.projectionMatrix.changed = false;
		}
	}

	@Override
	public void setClearColor(float r, float g, float b, float a) {
		if (clearColorA != a || clearColorB != b || clearColorG != g || clearColorR != r)
		{
			super.setClearColor(r, g, b, a);
			GLES10.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
		}
	}

	@Override
	public void drawElements(int count, ShortBuffer buffer) {
		// Draws with whatever uniforms are already set; unlike drawIndexed, no matrices are
		// uploaded.
		bindIndexBuffer(0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, buffer);
	}

	@Override
	public void drawIndexed(int count, ShortBuffer indices) {
		// Buffer 0 makes the ShortBuffer the index source. View and projection are sent only when
		// their changed flag is set.
		bindIndexBuffer(0);
		CMatrix viewBuffer = game.viewMatrix;
		if (viewBuffer.changed)
		{
			GLES20.glUniformMatrix4fv(viewMatrixUniform, 1, false, viewBuffer.matrix, 0);
			game.viewMatrix.changed = false;
		}
		// The model matrix here always comes from game.modelMatrix, not from a caller.
		GLES20.glUniformMatrix4fv(modelMatrixUniform, 1, false, game.modelMatrix.matrix, 0);
		if (game.projectionMatrix.changed)
		{
			game.projectionMatrix.changed = false;
			CMatrix projBuffer = game.projectionMatrix;
			GLES20.glUniformMatrix4fv(projMatrixUniform, 1, false, projBuffer.matrix, 0);
		}
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indices);
	}

	@Override
	public void resetState() {
		super.resetState();
	}
	
	@Override
	public void release() {
		// On the first release, prepareProgram runs (it does nothing when programReady is set),
		// the buffer caches are cleared and unit 0 is selected, all before the base release.
		if (!released) {
			prepareProgram();
			boundIndexBuffer = -1;
			boundVertexBuffer = -1;
			setActiveTextureUnit(0);
		}
		super.release();
	}

	@Override
	public void setProjection(CMatrix matrix) {
		// Hands the matrix to game.loadProjectionMatrix with no GL call. This renderer sends
		// game.projectionMatrix to the shader from setMatrices, setUpView and drawIndexed when its
		// changed flag is set.
		game.loadProjectionMatrix(matrix, true);
	}
}
