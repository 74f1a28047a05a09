/**
 * Holds an actor's experience, level (starting at 1), stance, direction, team and two flags on top
 * of ItemInfo, and sets kind to 0 when built.
 */
public final class Actor extends ItemInfo 
{
	public short experience;
	public byte level = 1;
	public byte stance = (byte)0;
	public byte direction = (byte)0;
	public byte team;
	public boolean visible2;
	public boolean enabled3;

	public Actor() 
	{
		kind = 0;
	}
}
