/**
 * Plain holder of public fields; slot starts at -1, the rest at Java defaults.
 */
public final class RechargeRecord {
	public byte slot = -1;
	
	public String detail;
	
	public byte flag;
	
	public int quantity;
	
	public byte kind;
	
	public int amount;
	
	public byte status;
	
	public String label;
	
	public RechargeRecord() {
		
	}
}
