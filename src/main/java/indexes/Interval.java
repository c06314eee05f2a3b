/*
 * A mutable pair of Comparable bounds; nothing keeps min at or below max, and BTree widens the
 * bounds through the setters.
 */
package indexes;

public class Interval
{
	private Comparable min;
	private Comparable max;
	
	public Interval(Comparable min, Comparable max)
	{
		this.min = min;
		this.max = max;
	}
	
	public Comparable min()
	{
		return min;
	}

	public Comparable max()
	{
		return max;
	}
	
	public void setmin(Comparable key)
	{
		min = key;
	}

	public void setmax(Comparable key)
	{
		max = key;
	}
}
