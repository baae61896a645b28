package game.engine;

import java.nio.FloatBuffer;

// special sprite object for the native 2d drawing support.
public class Sprite 
{
	// used to store font objects.
	public BitmapFont font;
	// used to store the current render color.
	public Color tint;
	// used to store the current mesh binding.
	public QuadMesh mesh;
	// used to store the current texture binding.
	public Texture texture;
	// used to store the current transformation matrix.
	Matrix4 matrix = null;
	// used to store the current font string.
	String text;
	
	enum DrawType { None, Begin, Draw, Font };
	
	public BlendMode material;
	
	// renderer state.
	static Texture currentTexture = null;
	static QuadMesh currentMesh = null;
	
	public DrawType drawType;

	// owning activity
	GameActivity owner;
	
	// position rotation flip data
	public float posX = 0.0f;
	public float posY = 0.0f;
	public float pivotX = 0.0f;
	public float pivotY = 0.0f;
	public float scaleX = 0.0f;
	public float scaleY = 0.0f;
	public float rotation = 0.0f;
	
	int flip = 0;
	
	public QuadMesh cachedMesh = null;
	FloatBuffer buffer = null;
	
	boolean visible = false;
	
	// constructor.
	public Sprite(GameActivity parent)
	{
		owner = parent;
		tint = new Color(0.0f,0.f,0.0f,0.0f);		    
		matrix = null; 
	}
	
	// renders sprite elements.
	public void draw()
	{
        GameActivity.fullscreenMode = visible;
        // Begin draws nothing; it only applies the view matrix and blend mode for what follows.
        if ( drawType == DrawType.Begin )
		{
        	 GameActivity.renderer.release();
        	 this.owner.setView(matrix);
		     GameActivity.renderer.setBlendMode(material);
		}
        else
		{
		 		 this.owner.copyMatrix(this.owner.defaultViewBuffer,this.owner.screenMatrix);
		         // Order is translate, rotate, scale, then minus pivot. The pivot is thus in local
		         // unscaled space and rotation turns about it.
		         Matrix4.translate( this.owner.defaultViewBuffer, posX , posY, 0.0f );
                 if ( rotation != 0.0f ) Matrix4.rotate( this.owner.defaultViewBuffer, rotation, 0.0f, 0.0f, 1.0f );
                 // scaleX and scaleY start at 0, so they must be set before drawing or the quad
                 // collapses.
                 if ( (scaleX != 1.0f) || (scaleY != 1.0f) ) Matrix4.scale3d( this.owner.defaultViewBuffer, scaleX, scaleY, 0.0f );

		         // translate for the center of the quad (local space)
                 if ( (pivotX != 0.0f) || (pivotY != 0.0f) )
                 {
		           Matrix4.translate( this.owner.defaultViewBuffer, -pivotX, -pivotY, 0.0f );
                 }

                // Flip 6 mirrors both axes, 2 horizontal only and 4 vertical only; other values
                // draw unflipped. Each mirror is followed by a shift back into place. For a
                // non-cached mesh the shift works out to the texture width: drawWidth 64 and width
                // 50 give -50.
                if ( flip == 6 ) { Matrix4.scale3d(this.owner.defaultViewBuffer,-1.0f,-1.0f,1.0f); if ( this.mesh == this.cachedMesh ) { Matrix4.translate(this.owner.defaultViewBuffer,-texture.drawWidth,-texture.drawHeight,0.0f); } else { Matrix4.translate(this.owner.defaultViewBuffer, -texture.drawWidth + (texture.drawWidth-texture.width), -texture.drawHeight + ( texture.drawHeight - texture.height),0.0f); }}
                else
		        {
                 if ( flip==2) { Matrix4.scale3d(this.owner.defaultViewBuffer, -1.0f, 1.0f, 1.0f); if ( this.mesh == this.cachedMesh ) { Matrix4.translate(this.owner.defaultViewBuffer, -texture.drawWidth,0.0f,0.0f); } else { Matrix4.translate(this.owner.defaultViewBuffer, -texture.drawWidth + (texture.drawWidth-texture.width),0.0f,0.0f); }}
                if ( flip==4) { Matrix4.scale3d(this.owner.defaultViewBuffer, 1.0f, - 1.0f, 1.0f); if ( this.mesh == this.cachedMesh ) { Matrix4.translate(this.owner.defaultViewBuffer,0.0f, -texture.drawHeight,0.0f); } else { Matrix4.translate(this.owner.defaultViewBuffer, 0.0f, -texture.drawHeight + (texture.drawHeight-texture.height),0.0f); }}
                }


        		// set the component view matrix state
        		if ( drawType != DrawType.Font ) 
        		{ 
        			GameActivity.renderer.setMatrices(this.owner.defaultViewBuffer,this.owner.viewMatrixBuffer);
        			this.drawSprite();
        		}
        		else
        		{
        			drawText(text);
        		}
        		
        		this.owner.copyMatrix(this.owner.screenMatrix,this.owner.defaultViewBuffer);
		}
    }
	
	void drawGlyph(int glyphCode)
	{
		if ( this.font.quadBuffer != null )
		{
				int charCodeLo = glyphCode & 0x0f;
				// For paged fonts the index is glyphCode & 0xff: 0x41 gives 1 + 4*16 = 65.
				int charCodeHi = (glyphCode & 0xff) >>4;
				// Masking with 0x7f skips both 0x20 and 0xA0 as spaces.
				if ( (glyphCode & 0x7f) == 0x20 ) return;
				if ( posY <= -font.lineHeight ) return;
				// The color buffer slot is overwritten here, so clearing currentMesh makes the
				// next drawSprite rebind its mesh.
				currentMesh = null; // force rebind
				GameActivity.renderer.setColorBuffer(font.glyphBuffers[charCodeLo+(charCodeHi*16)]);
				GameActivity.renderer.drawIndexed(6,mesh.indices);
		}
		else
		{
			currentMesh = null; // force rebind
			GameActivity.renderer.setVertexBuffer(this.font.glyphs[glyphCode].vertexBuffer);
			GameActivity.renderer.setColorBuffer(this.font.glyphs[glyphCode].colorBuffer);
			GameActivity.renderer.drawIndexed(6,this.font.glyphs[glyphCode].indexBuffer);
		} 
	}
	
	// draws the sprite's texture with its mesh.
	public void drawSprite()
	{
		if ( this.texture != null )
		{
			GameActivity.renderer.bindTexture(this.texture);
			
            // renders the image
            if( this.texture.uvBuffer != null )
            {				
                // A sprite with its own buffer replaces the vertex data and clears currentTexture,
                // so the next sprite rebinds.
                if ( buffer == null ) this.bindTexture(this.texture);
                else { GameActivity.renderer.setVertexBuffer(buffer); this.currentTexture = null; }
                if ( this.currentMesh != this.mesh ) this.bindMesh(this.mesh);
                GameActivity.renderer.drawElements(6,this.mesh.indices);
            }
		}
	}
	
	// renders text
	public void drawText(String text) 
	{      
	    // implementation of single quad text drawing given a pre-made quad. assumes that the current matrix state is for quad translation
		BitmapFont font = this.font;
		boolean multichar = false;
		if ( font.quadBuffer != null )
		{
			multichar = true;
		}

        GameActivity.renderer.bindTexture(font.pageTexture);
        if ( font.quadBuffer != null ) GameActivity.renderer.setVertexBuffer(font.quadBuffer);
        currentTexture = null;
           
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
               catch (Exception e) { return; }
            } 
        	this.owner.copyMatrix(this.owner.defaultViewBuffer,font.state);
            // Iterate through all characters
            for ( int i = 0; i < length; i++ )
            {
                int width = 0;
                // Characters outside charWidths count as width 0; they are not drawn, but the
                // matrix is still translated.
                try {  width = font.charWidths[text.charAt(i)]; }
                catch ( Exception e ) { }
                
                Matrix4.translate(this.owner.defaultViewBuffer,offsetX,offsetY,0.0f);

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
                
            	// Safe because the last index broke out above. The i++ consumes the newline so it
            	// is never drawn.
            	if ( text.charAt(i + 1) == '\n' )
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
            	this.owner.copyMatrix(font.state,this.owner.defaultViewBuffer);
            }
	}
	
	void bindMesh(QuadMesh other)
	{
		GameActivity.renderer.setColorBuffer(other.vertices2d);
		currentMesh = other;
	}
	
	void bindTexture(Texture other)
	{
		GameActivity.renderer.setVertexBuffer(other.uvBuffer);
		currentTexture = other;
	}
	
}
