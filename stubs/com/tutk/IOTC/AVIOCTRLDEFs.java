/* Stand-in for the TUTK P2P camera SDK (a device SDK no registry serves): the bodies of the ioctrl requests the app sends. */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

	/** Request bodies are little-endian structs; these queries carry only reserved (zero) bytes. */
	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	/** cbSize, isSupportTimeZone, GMT offset, then a 256-byte zone name; a query fills in only cbSize. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			byte[] result = new byte[268];
			result[0] = (byte) (result.length & 0xff);
			result[1] = (byte) (result.length >> 8);
			return result;
		}
	}
}
