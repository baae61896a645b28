package com.prilanor.engine;

import java.nio.FloatBuffer;

// special sprite object for the native 2d drawing support.
public class Sprite 
{
	// used to store font objects.
	public SpriteFont spriteFont;
	// used to store the current render color.
	public Color color;
	// used to store the current mesh binding.
	public VBO vbo;
	// used to store the current texture binding.
	public Texture2D texture;
	// used to store the current transformation matrix.
	CMatrix modelMatrix = null;
	// used to store the current font string.
	String string;
	
	enum EType { None, Begin, Draw, Font };
	
	public BlendState blend;
	
	// renderer state.
	static Texture2D lasttexture = null;
	static VBO lastVBO = null;
	
	public EType type;

	// owning activity
	GameActivity owner;
	
	// position rotation flip data
	public float x = 0.0f;
	public float y = 0.0f;
	public float originX = 0.0f;
	public float originY = 0.0f;
	public float scaleX = 0.0f;
	public float scaleY = 0.0f;
	public float angle = 0.0f;
	
	int spriteEffects = 0;
	
	public VBO tmpVbo = null;
	FloatBuffer mCustomVertexBuffer = null;
	
	boolean pixelPerfect = false;
	
	// constructor.
	public Sprite(GameActivity parent)
	{
		owner = parent;
		color = new Color(0.0f,0.f,0.0f,0.0f);		    
		modelMatrix = null; 
	}
	
	// renders sprite elements.
	public void draw()
	{
        GameActivity.bDontFilterTexture = pixelPerfect;
        // Begin draws nothing; it only applies the view matrix and blend mode for what follows.
        if ( type == EType.Begin )
		{
        	 GameActivity.Renderer.release();
        	 this.owner.loadModelMatrix(modelMatrix);
		     GameActivity.Renderer.setBlendMode(blend);
		}
        else
		{
		 		 this.owner.copyMatrix(this.owner.modelMatrix,this.owner.backupMatrix);
		         // Order is translate, rotate, scale, then minus pivot. The pivot is thus in local
		         // unscaled space and rotation turns about it.
		         CMatrix.translateM( this.owner.modelMatrix, x , y, 0.0f );
                 if ( angle != 0.0f ) CMatrix.rotateM( this.owner.modelMatrix, angle, 0.0f, 0.0f, 1.0f );
                 // scaleX and scaleY start at 0, so they must be set before drawing or the quad
                 // collapses.
                 if ( (scaleX != 1.0f) || (scaleY != 1.0f) ) CMatrix.scaleM( this.owner.modelMatrix, scaleX, scaleY, 0.0f );

		         // translate for the center of the quad (local space)
                 if ( (originX != 0.0f) || (originY != 0.0f) )
                 {
		           CMatrix.translateM( this.owner.modelMatrix, -originX, -originY, 0.0f );
                 }

                // Flip 6 mirrors both axes, 2 horizontal only and 4 vertical only; other values
                // draw unflipped. Each mirror is followed by a shift back into place. For a
                // non-cached mesh the shift works out to the texture width: drawWidth 64 and width
                // 50 give -50.
                if ( spriteEffects == 6 ) { CMatrix.scaleM(this.owner.modelMatrix,-1.0f,-1.0f,1.0f); if ( this.vbo == this.tmpVbo ) { CMatrix.translateM(this.owner.modelMatrix,-texture.hardwareWidth,-texture.hardwareHeight,0.0f); } else { CMatrix.translateM(this.owner.modelMatrix, -texture.hardwareWidth + (texture.hardwareWidth-texture.Width), -texture.hardwareHeight + ( texture.hardwareHeight - texture.Height),0.0f); }}
                else
		        {
                 if ( spriteEffects==2) { CMatrix.scaleM(this.owner.modelMatrix, -1.0f, 1.0f, 1.0f); if ( this.vbo == this.tmpVbo ) { CMatrix.translateM(this.owner.modelMatrix, -texture.hardwareWidth,0.0f,0.0f); } else { CMatrix.translateM(this.owner.modelMatrix, -texture.hardwareWidth + (texture.hardwareWidth-texture.Width),0.0f,0.0f); }}
                if ( spriteEffects==4) { CMatrix.scaleM(this.owner.modelMatrix, 1.0f, - 1.0f, 1.0f); if ( this.vbo == this.tmpVbo ) { CMatrix.translateM(this.owner.modelMatrix,0.0f, -texture.hardwareHeight,0.0f); } else { CMatrix.translateM(this.owner.modelMatrix, 0.0f, -texture.hardwareHeight + (texture.hardwareHeight-texture.Height),0.0f); }}
                }


        		// set the component view matrix state
        		if ( type != EType.Font ) 
        		{ 
        			GameActivity.Renderer.setMatrices(this.owner.modelMatrix,this.owner.viewMatrix);
        			this.drawSprite();
        		}
        		else
        		{
        			drawText(string);
        		}
        		
        		this.owner.copyMatrix(this.owner.backupMatrix,this.owner.modelMatrix);
		}
    }
	
	void drawGlyph(int glyphCode)
	{
		if ( this.spriteFont.quadBuffer != null )
		{
				int charCodeLo = glyphCode & 0x0f;
				// For paged fonts the index is glyphCode & 0xff: 0x41 gives 1 + 4*16 = 65.
				int charCodeHi = (glyphCode & 0xff) >>4;
				// Masking with 0x7f skips both 0x20 and 0xA0 as spaces.
				if ( (glyphCode & 0x7f) == 0x20 ) return;
				if ( y <= -spriteFont.lineHeight ) return;
				// The color buffer slot is overwritten here, so clearing currentMesh makes the
				// next drawSprite rebind its mesh.
				lastVBO = null; // force rebind
				GameActivity.Renderer.setTexCoordBuffer(spriteFont.glyphBuffers[charCodeLo+(charCodeHi*16)]);
				GameActivity.Renderer.drawIndexed(6,vbo.indices);
		}
		else
		{
			lastVBO = null; // force rebind
			GameActivity.Renderer.setVertexBuffer(this.spriteFont.glyphs[glyphCode].vertexBuffer);
			GameActivity.Renderer.setTexCoordBuffer(this.spriteFont.glyphs[glyphCode].texCoordBuffer);
			GameActivity.Renderer.drawIndexed(6,this.spriteFont.glyphs[glyphCode].indexBuffer);
		} 
	}
	
	// draws the sprite's texture with its mesh.
	public void drawSprite()
	{
		if ( this.texture != null )
		{
			GameActivity.Renderer.bindTexture(this.texture);
			
            // renders the image
            if( this.texture.quadVertices != null )
            {				
                // A sprite with its own buffer replaces the vertex data and clears currentTexture,
                // so the next sprite rebinds.
                if ( mCustomVertexBuffer == null ) this.bindQuadVertices(this.texture);
                else { GameActivity.Renderer.setVertexBuffer(mCustomVertexBuffer); this.lasttexture = null; }
                if ( this.lastVBO != this.vbo ) this.bindTexCoords(this.vbo);
                GameActivity.Renderer.drawElements(6,this.vbo.indices);
            }
		}
	}
	
	// renders text
	public void drawText(String text) 
	{      
	    // implementation of single quad text drawing given a pre-made quad. assumes that the current matrix state is for quad translation
		SpriteFont font = this.spriteFont;
		boolean multichar = false;
		if ( font.quadBuffer != null )
		{
			multichar = true;
		}

        GameActivity.Renderer.bindTexture(font.bitMaptexture);
        if ( font.quadBuffer != null ) GameActivity.Renderer.setVertexBuffer(font.quadBuffer);
        lasttexture = null;
           
            float offsetX = 0.0f;
            float offsetY = 0.0f;
            int length = text.length();
            if ( length < 1) { return; }
            // initiates font's render state.
            if ( multichar ) 
            { 
               try
               {
                   // Centers the first character in its cell: cellSize 32 and width 20 give -6.
                   offsetX = -((font.cellSize - font.charWidths[(int)text.charAt(0)])/2.0f); 
               }
               catch (Exception e) { offsetX = -(font.cellSize / 2.0f); }
            } 
        	this.owner.copyMatrix(this.owner.modelMatrix,font.state);
            // Iterate through all characters
            for ( int i = 0; i < length; i++ )
            {
                int width = 0;
                // Characters outside charWidths count as width 0; they are not drawn, but the
                // matrix is still translated.
                try {  width = font.charWidths[text.charAt(i)]; }
                catch ( Exception e ) { }
                
                CMatrix.translateM(this.owner.modelMatrix,offsetX,offsetY,0.0f);

                if ( width > 0 )
                {
                	// Render the character
                	drawGlyph(text.charAt(i));
      		    	// In cell mode the advance is half this width plus half the next (integer
      		    	// halves, width 15 adds 7), moving from cell center to cell center.
      		    	offsetX += (float)((multichar) ? (font.charWidths[text.charAt(i)] / 2) : (font.charWidths[text.charAt(i)]));
                }
                
            	// end of string
                if ( i == (length - 1) ) break;
            	
        		if ( (multichar) && (width > 0) )
        		{
        			try { offsetX += (float)(font.charWidths[text.charAt(i + 1)] / 2); }
        			catch (Exception e) { }
        		}	
                
            	// The bound is checked because each i++ may reach the last index. Each i++ consumes
            	// a newline so it is never drawn.
            	while ( ((i + 1) < length) && (text.charAt(i + 1) == '\n') )
                {
            		if ( multichar )
            		{
                       if ( (i + 1) < (length - 1) )
                       {
                    	   int nextWidth = 0;
                    	   try { nextWidth = font.charWidths[text.charAt(i + 2)]; }
                    	   catch (Exception e) { }
	                       offsetX = -((font.cellSize - nextWidth)/2.0f);
                       }
                       else offsetX = 0.0f;
                       offsetY += font.lineHeight;
                       i++;
            		}
            		else 
            		{
	               		offsetY += font.lineHeight;
	                    offsetX = 0.0f;
	                    i++;
            		}
                }
                
                // restore the string's base matrix before the next character
            	this.owner.copyMatrix(font.state,this.owner.modelMatrix);
            }
	}
	
	void bindTexCoords(VBO other)
	{
		GameActivity.Renderer.setTexCoordBuffer(other.texCoords);
		lastVBO = other;
	}
	
	void bindQuadVertices(Texture2D other)
	{
		GameActivity.Renderer.setVertexBuffer(other.quadVertices);
		lasttexture = other;
	}
	
}
