/**
 * Holds a resource's byte data with size, version, type and label fields; setData derives header
 * from the data's first byte, and clearData drops both arrays.
 */
public final class DataFrame extends BaseResource {

	public short width;
	public short height;
	
	private byte[] data = null;
	
	public byte version = 3;
	
	public byte type = 0;

	public String label;
	
	public byte[] header = null;
	
	public DataFrame() {
		resourceType = 12;
	}

	/**
	 * 设置数据；首字节不大于4时header只取首字节，否则为整个数据
	 * @param _data 待处理数据
	 */
	public final void setData(byte[] _data) {
		data = _data;
		header = null;
		if (data != null) {
			// Bytes are signed, so any lead byte from 0x80 up also counts as at most 4; a non-null
			// array must be non-empty.
			if (data[0] <= 4) {
				header = new byte[1];
				header[0] = data[0];
			} else {
				header = data;
			}
		}
	}
	
	/**
	 * 清除数据
	 */
	public final void clearData() {
		header = null;
		data = null;
	}
}
