/*
 * Immutable pairing of an index with x and y scale factors.
 */
package unnamed;

public class ScaleConfig 
{
	public final float scaleX, scaleY;
	public final int index;
	
	public ScaleConfig(int index, float scaleX, float scaleY)
	{
		this.index = index;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
