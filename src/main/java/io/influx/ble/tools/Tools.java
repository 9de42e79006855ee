package io.influx.ble.tools;

/**
 * Hex text helpers for the device protocol.
 */
public class Tools {

	/**
	 * 字节数组转十六进制字符串，每个字节两位大写，以单个空格分隔，例如 "68 83 07"
	 * 
	 * @param data
	 * @return
	 */
	public static String byte2Hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// & 0xff keeps negative bytes to two digits: -1 gives "FF", not "FFFFFFFF".
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组，每两位一个字节，例如 "680500" 得到 {0x68, 0x05, 0x00}
	 * 
	 * @param hex
	 * @return
	 */
	public static byte[] getBytesByString(String hex) {
		// An odd last character is dropped. Spaced input like byte2Hex output fails to parse.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
