/**
 * This class copies a width x height ARGB sprite into a surface of surfaceWidth pixels per row,
 * clipped to clipLeft..clipRight and clipTop..clipBottom.
 */
public class SpriteBlitter
{	//properties
	public int imageWidth;
	public int imageHeight;
	public int[] pixels;
	public int offsetX;
	public int offsetY;
	public int transparentKey;
	public boolean useColorKey;
	public int surfaceWidth;
	public int surfaceHeight;
	public int clipX;
	public int clipY;
	public int spanWidth;
	public int spanHeight;
	public int destIndex;
	public int srcIndex;
	/**
	 * Entries 0..255 hold the sprite channel times alpha. Entries 256..511 hold the surface
	 * channel times (255 - alpha).
	 */
	public int[] alphaTable = new int[512];
	public int clipLeft;
	public int clipTop;
	public int clipRight;
	public int clipBottom;
	
	//constructor
	public SpriteBlitter()
	{	//set initial color key
		this.transparentKey = 0;
		//default zero-size
		this.imageWidth = 0;
		this.imageHeight = 0;
		//set image position
		this.offsetX = 0;
		this.offsetY = 0;
		//set zero size
		this.surfaceWidth = 0;
		this.surfaceHeight = 0;
		//disable color key
		this.useColorKey = false;
	}

	//constructor with image size
	public SpriteBlitter(int width, int height)
	{	//set initial color key
		this.transparentKey = 0;
		//set image size
		this.imageWidth = width;
		this.imageHeight = height;
		//allocate pixels
		this.pixels = new int[width * height];
		//set image position
		this.offsetX = 0;
		this.offsetY = 0;
		//set zero size
		this.surfaceWidth = 0;
		this.surfaceHeight = 0;
		//disable color key
		this.useColorKey = false;
	}
	
	//bitblt with faded source
	public final void blitShaded(int[] dstImage, int alpha)
	{	//compute scan area
		// Clipping must run before isValid, because isValid checks the span that computeClip
		// produces.
		this.computeClip();
		//sanity check
		if(!this.isValid())
			return;
		//copy values
		int srcX = this.srcIndex;
		int dstX = this.destIndex;
		//build alpha table
		this.buildAlphaTable(alpha);
		
	//normal transparency
	if(!this.useColorKey)
	{	//for each scan-line
		int scanY;
		for(scanY = 0;scanY < this.spanHeight;scanY++)
		{	//for each scan-line pixel
			int scanX;
			for(scanX = 0;scanX < this.spanWidth;scanX++)
			{	//get source pixel
				int srcRGB = this.pixels[srcX];
				int srcRed = this.alphaTable[srcRGB >> 16 & 0xFF];
				int srcGreen = this.alphaTable[srcRGB >> 8 & 0xFF];
				int srcBlue = this.alphaTable[srcRGB & 0xFF];
				//get target pixel
				int dstRGB = dstImage[dstX];
				int dstRed = this.alphaTable[(dstRGB >> 16 & 0xFF) + 256];
				int dstGreen = this.alphaTable[(dstRGB >> 8 & 0xFF) + 256];
				int dstBlue = this.alphaTable[(dstRGB & 0xFF) + 256];
				//blend pixels
				dstRGB = (srcRed + dstRed << 16) + (srcGreen + dstGreen << 8) + (srcBlue + dstBlue);
				dstImage[dstX] = dstRGB;
				//advance one pixel
				srcX++;
				dstX++;
			}
			//advance to next line
			srcX += this.imageWidth - this.spanWidth;
			//advance to next line
			dstX += -this.spanWidth + this.surfaceWidth;
		}
	}

	//if using color key transparency
	if(this.useColorKey)
	{	//for lines to height of clip area
		int scanY;
		for(scanY = 0;scanY < this.spanHeight;scanY++)
		{	//for each line pixel
			int scanX;
			for(scanX = 0;scanX < this.spanWidth;scanX++)
			{	//get source pixel
				int srcRGB = this.pixels[srcX];
				int srcRed;
				int srcGreen;
				int srcBlue;
				int dstRed;
				int dstGreen;
				int dstBlue;
				//if is not transparent
				if((srcRGB & 0xFFFFFF) != this.transparentKey)
				{	//blend rgb values
					srcRed = this.alphaTable[srcRGB >> 16 & 0xFF];
					srcGreen = this.alphaTable[srcRGB >> 8 & 0xFF];
					srcBlue = this.alphaTable[srcRGB & 0xFF];
					//get target pixel
					int dstP = dstImage[dstX];
					dstRed = this.alphaTable[(dstP >> 16 & 0xFF) + 256];
					dstGreen = this.alphaTable[(dstP >> 8 & 0xFF) + 256];
					dstBlue = this.alphaTable[(dstP & 0xFF) + 256];
					//write output bits
					int dstRGB = (srcRed + dstRed << 16) + (srcGreen + dstGreen << 8) + (srcBlue + dstBlue);
					dstImage[dstX] = dstRGB;
				}
				//advance one pixel
				srcX++;
				dstX++;
			}
			//advance to next line
			srcX += this.imageWidth - this.spanWidth;
			//advance to next line
			dstX += -this.spanWidth + this.surfaceWidth;
		}
	}
	}
	
	//bitblt with argb background
	public final void blitAlpha(int[] dstImage)
	{	//compute scan area
		this.computeClip();
		//sanity check
		if(!this.isValid())
			return;
		//copy values
		int srcX = this.srcIndex;
		int dstX = this.destIndex;
		
	//normal transparency
	if(!this.useColorKey)
	{	//for each scan-line
		int scanY;
		for(scanY = 0;scanY < this.spanHeight;scanY++)
		{	//for each scan-line pixel
			int scanX;
			for(scanX = 0;scanX < this.spanWidth;scanX++)
			{	//get weighted components
				// Each sprite pixel's own alpha weights it against the surface. Dividing by 256
				// instead of 255 darkens slightly: alpha 255 over a white source gives 254.
				int srcAlpha = this.pixels[srcX] >> 24 & 0xFF;
				int srcRed = ((this.pixels[srcX] >> 16 & 0xFF) * srcAlpha);
				int srcGreen = ((this.pixels[srcX] >> 8 & 0xFF) * srcAlpha);
				int srcBlue = ((this.pixels[srcX] & 0xFF) * srcAlpha);
				//blend pixel
				int dstRed = ((dstImage[dstX] >> 16 & 0xFF) * (255 - srcAlpha));
				int dstGreen = ((dstImage[dstX] >> 8 & 0xFF) * (255 - srcAlpha));
				int dstBlue = ((dstImage[dstX] & 0xFF) * (255 - srcAlpha));
				//write output bits
				int dstRGB = ((dstRed + srcRed) >> 8) << 16;
				dstRGB += ((dstGreen + srcGreen) >> 8) << 8;
				dstRGB += ((dstBlue + srcBlue) >> 8);
				dstImage[dstX] = dstRGB;
				//advance one pixel
				srcX++;
				dstX++;
			}
			//advance to next line
			srcX += this.imageWidth - this.spanWidth;
			//advance to next line
			dstX += -this.spanWidth + this.surfaceWidth;
		}
	}

	//if using color key transparency
	if(this.useColorKey)
	{	//for lines to height of clip area
		int scanY;
		for(scanY = 0;scanY < this.spanHeight;scanY++)
		{	//for each line pixel
			int scanX;
			for(scanX = 0;scanX < this.spanWidth;scanX++)
			{	//get source pixel
				int srcRGB = this.pixels[srcX];
				//if is not transparent
				if((srcRGB & 0xFFFFFF) != this.transparentKey)
				{	//get weighted components
					int srcAlpha = this.pixels[srcX] >> 24 & 0xFF;
					int srcRed = ((this.pixels[srcX] >> 16 & 0xFF) * srcAlpha);
					int srcGreen = ((this.pixels[srcX] >> 8 & 0xFF) * srcAlpha);
					int srcBlue = ((this.pixels[srcX] & 0xFF) * srcAlpha);
					//blend pixel
					int dstRed = ((dstImage[dstX] >> 16 & 0xFF) * (255 - srcAlpha));
					int dstGreen = ((dstImage[dstX] >> 8 & 0xFF) * (255 - srcAlpha));
					int dstBlue = ((dstImage[dstX] & 0xFF) * (255 - srcAlpha));
					//write output bits
					int dstRGB = ((dstRed + srcRed) >> 8) << 16;
					dstRGB += ((dstGreen + srcGreen) >> 8) << 8;
					dstRGB += ((dstBlue + srcBlue) >> 8);
					dstImage[dstX] = dstRGB;
				}
				//advance one pixel
				srcX++;
				dstX++;
			}
			//advance to next line
			srcX += this.imageWidth - this.spanWidth;
			//advance to next line
			dstX += -this.spanWidth + this.surfaceWidth;
		}
	}
	}
	
	//bitblt with opaque background
	public final void blitOpaque(int[] dstImage)
	{	//compute scan area
		this.computeClip();
		//sanity check
		if(!this.isValid())
			return;
		//copy values
		int srcX = this.srcIndex;
		int dstX = this.destIndex;
		
	//normal transparency
	if(!this.useColorKey)
	{	//for each scan-line
		int scanY;
		for(scanY = 0;scanY < this.spanHeight;scanY++)
		{	//bulk copy this line
			// With no color key, each clipped row is copied whole, since the rows are contiguous
			// in both buffers.
			System.arraycopy(this.pixels, srcX, dstImage, dstX, this.spanWidth);
			//advance to next line
			srcX += this.imageWidth;
			//advance to next line
			dstX += this.surfaceWidth;
		}
	}

	//if using color key transparency
	if(this.useColorKey)
	{	//for lines to height of clip area
		int scanY;
		for(scanY = 0;scanY < this.spanHeight;scanY++)
		{	//for each line pixel
			int scanX;
			for(scanX = 0;scanX < this.spanWidth;scanX++)
			{	//get source pixel
				int srcRGB = this.pixels[srcX];
				//if is not transparent
				if((srcRGB & 0xFFFFFF) != this.transparentKey)
				{	//copy pixel
					dstImage[dstX] = this.pixels[srcX];
				}
				//advance one pixel
				srcX++;
				dstX++;
			}
			//advance to next line
			srcX += this.imageWidth - this.spanWidth;
			//advance to next line
			dstX += -this.spanWidth + this.surfaceWidth;
		}
	}
	}
	
	//build alpha lookup table
	public final void buildAlphaTable(int alphaBlend)
	{	//variables
		int spriteComponent;
		
		//for each alpha unit
		spriteComponent = 0;
		while(spriteComponent < 256)
		{	//set unit to full-color * blending factor
			// Example: with alphaBlend 128 the sprite entry for 255 is 127, and the surface entry
			// for 255 is (127 * 255) >> 8 = 126.
			this.alphaTable[spriteComponent] = (spriteComponent * alphaBlend) >> 8;
			//advance
			spriteComponent++;
		}
		
		//for each alpha unit
		int surfaceComponent = 0;
		while(surfaceComponent < 256)
		{	//set unit to opposite components
			this.alphaTable[spriteComponent + surfaceComponent] = ((255 - alphaBlend) * surfaceComponent) >> 8;
			//advance
			surfaceComponent++;
		}
	}
	
	//check if sprite is valid
	public final boolean isValid()
	{	//if zero source width
		// The image size is checked before the span, so a zero-size image returns false here.
		if(this.imageWidth == 0)
		{	//error
			System.out.println("zero image width");
			return false;
		}
		//if zero source height
		if(this.imageHeight == 0)
		{	//error
			System.out.println("zero image height");
			return false;
		}
		
		//if span is empty
		if(this.spanWidth <= 0 || this.spanHeight <= 0)
		{	//error
			return false;
		}
		
		//if no surface dims
		if(this.surfaceWidth == 0 || this.surfaceHeight == 0)
		{	//error
			System.out.println("no surface dimension specified");
			return false;
		}
		return true;
	}
	
	//compute scan area
	private final void computeClip()
	{	//reset to full-area
		// Clipping restarts from the unclipped sprite on every blit, so setPosition and
		// setClipBounds take effect on the next call.
		this.clipX = this.offsetX;
		this.clipY = this.offsetY;
		this.spanWidth = this.imageWidth;
		this.spanHeight = this.imageHeight;
		this.srcIndex = 0;
		
		//if sprite is clipped left
		if(this.clipX < this.clipLeft)
		{	//recompute area
			// Example: x = -10 with clipLeft 0 and width 50 skips 10 source pixels and leaves a
			// span of 40.
			int overhangX = -(this.clipX - this.clipLeft);
			this.srcIndex += -this.clipX + this.clipLeft;
			this.spanWidth = this.imageWidth + this.clipX - this.clipLeft;
			this.clipX = this.clipLeft;
		}
		
		//if sprite is clipped top
		if(this.clipY < this.clipTop)
		{	//recompute area
			int overhangY = -(this.clipY - this.clipTop);
			// Clipping the top skips whole source rows, (clipTop - y) * imageWidth pixels.
			this.srcIndex += -this.clipY * this.imageWidth + this.clipTop * this.imageWidth;
			this.spanHeight = this.imageHeight + (this.clipY) - (this.clipTop);
			this.clipY = this.clipTop;
		}
		
		//if sprite is clipped right
		if(this.clipX + (this.spanWidth) >= this.clipRight)
			this.spanWidth = this.clipRight - (this.clipX);
		
		//if sprite is clipped bottom
		if(this.clipY + (this.spanHeight) >= this.clipBottom)
			this.spanHeight = this.clipBottom - (this.clipY);
		
		//update index
		this.destIndex = this.clipY * this.surfaceWidth + this.clipX;
	}

	//set clip bounds
	public final void setClipBounds(int left, int top, int right, int bottom)
	{	//set clip bounds as specified
		this.clipLeft = left;
		this.clipRight = right;
		this.clipTop = top;
		this.clipBottom = bottom;
	}
	
	//set surface dimensions
	public final void setSurfaceSize(int surfaceWidth, int surfaceHeight)
	{	//set surface size
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;
		//set default clip bounds
		this.setClipBounds(0, 0, this.surfaceWidth, this.surfaceHeight);
	}

	//set sprite position
	public final void setPosition(int offsetX, int offsetY)
	{	//set position
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	//set color key
	public final void setColorKey(int alphaMask)
	{	//enable color key
		// The key is compared against the source's low 24 bits, so only the RGB part of the given
		// value can ever match.
		this.useColorKey = true;
		//set color to match
		this.transparentKey = alphaMask;
	}
}
