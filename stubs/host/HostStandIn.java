/* Stand-in for the smart-home host (a device, not served): a plain TCP host for trying and testing the app. */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1. Every frame the app sends is "IMEI (4 bytes) + frame", or the frame alone
 * when the app sent it with "+"; each answer goes out in one write. Run it with
 * `java stubs/host/HostStandIn.java 10002` (0 = a free port); a line typed on stdin is sent to the
 * clients as a log message.
 */
public class HostStandIn {
	private static final Charset GBK = Charset.forName("GBK");
	private final int wantedPort;
	private ServerSocket server;
	private Thread acceptor;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
	// 16 state bytes per address (lower-case hex of the 5 address bytes)
	private final Map<String, byte[]> states = new ConcurrentHashMap<String, byte[]>();
	// per timer road: name (16) + time (3) + week (1) + button road (2)
	private final byte[][] timers = new byte[128][22];
	// 8 input and 8 output bytes, 00 or 01
	private final byte[] io = new byte[16];
	private final Random random = new Random();
	private int temperature = 24, humidity = 50;
	private volatile boolean answering = true;

	public HostStandIn(int port) {
		wantedPort = port;
	}

	public void start() throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort));
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						}, "host-client").start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "host-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket s : clients) {
			close(s);
		}
	}

	/** Closes the open connections and keeps listening, like a host that ends a connection. */
	public void dropClients() {
		for (Socket s : clients) {
			close(s);
		}
	}

	/** Every frame received so far, lower-case hex, with the IMEI prefix when the app sent one. */
	public List<String> frames() {
		synchronized (frames) {
			return new ArrayList<String>(frames);
		}
	}

	/** Connections open now. */
	public int connections() {
		return clients.size();
	}

	/** Sets an IO slot (0-7 inputs, 8-15 outputs) reported by the next heartbeat answer. */
	public void setIo(int slot, boolean on) {
		synchronized (io) {
			io[slot] = (byte) (on ? 1 : 0);
		}
	}

	/** Off: frames are still taken but none is answered, like a host that hangs. */
	public void setAnswering(boolean on) {
		answering = on;
	}

	/** Sets an address's state bytes (hex, the rest zero), as a device on the bus would. */
	public void setState(String address, String hex) {
		byte[] st = states.computeIfAbsent(address.toLowerCase(), k -> new byte[16]);
		synchronized (st) {
			store(st, unhex(hex));
		}
	}

	/** The payload becomes the state: its first 16 bytes, the rest zero. Called holding st. */
	private static void store(byte[] st, byte[] p) {
		Arrays.fill(st, (byte) 0);
		System.arraycopy(p, 0, st, 0, Math.min(16, p.length));
	}

	/** Sends the log frame D7B4CCAC 01 + GBK text + EEEEEEEEEEEE to every connected client. */
	public void sendLog(String text) {
		byte[] frame = logFrame(text);
		System.out.println("-> log " + hex(frame, 0, frame.length));
		for (Socket s : clients) {
			write(s, frame);
		}
	}

	private void serve(Socket s) {
		clients.add(s);
		System.out.println("client " + s.getRemoteSocketAddress());
		try {
			InputStream in = s.getInputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				for (int p = 0; p < len; ) {
					p = handle(s, buf, p, len);
				}
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			clients.remove(s);
			close(s);
			System.out.println("client gone " + s.getRemoteSocketAddress());
		}
	}

	/** Takes one frame (IMEI prefix first, then without) from b[p..end), answers it, returns its end. */
	private int handle(Socket s, byte[] b, int p, int end) {
		int imei = 4;
		int n = frameLength(b, p + 4, end);
		if (n == 0) {
			imei = 0;
			n = frameLength(b, p, end);
		}
		if (n == 0) {
			n = end - p;// unknown: the rest of this read
		}
		int f = p + imei;
		String all = hex(b, p, f + n);
		frames.add(all);
		byte[] answer = answering ? answer(Arrays.copyOfRange(b, f, f + n)) : null;
		System.out.println("<- " + all + (answer == null ? "  (no answer)" : "  -> " + hex(answer, 0, answer.length)));
		if (answer != null) {
			write(s, answer);
		}
		return f + n;
	}

	/** Length of the known frame starting at b[q], 0 when none starts there. */
	private static int frameLength(byte[] b, int q, int end) {
		int r = end - q;
		if (r < 4) {
			return 0;
		}
		int h = b[q] & 0xFF;
		if (starts(b, q, end, "ab00003301") || starts(b, q, end, "3300000201")) {
			return 5;
		}
		if (starts(b, q, end, "44000000") || starts(b, q, end, "44000001")) {
			return 4;
		}
		if (h == 0x55 && r >= 5 && b[q + 3] == 0x11 && b[q + 4] == 1) {
			return 5;
		}
		if (isPreset(h) && r >= 9) {
			return 9;
		}
		if (starts(b, q, end, "cdb8b4ab") && r >= 10) {
			int i = q + 9;
			while (i + 2 < end && (b[i] & 0xFF) == 0xFF && b[i + 2] == 1) {
				i += 3;// dimmer groups FF p 01
			}
			if (i == q + 9 && i + 3 < end && b[i + 3] == 0x0F) {
				i += 3;// 8686860F, 00 nn 02 0F
			}
			while (i < end && b[i] != 0x0F) {
				i++;
			}
			return Math.min(i + 1, end) - q;
		}
		if (starts(b, q, end, "f0bb78d1") && r > 5) {
			int n = 4 + 2 + Math.max(16, b[q + 5] & 0xFF) + 7 + 4;
			if (n <= r && timerTail(b, q + n)) {
				return n;
			}
			for (n = 12; n <= r; n++) {
				if (timerTail(b, q + n)) {
					return n;
				}
			}
			return r;
		}
		return 0;
	}

	/** A preset code's first byte: AA, BB, CC, DD or EE. */
	private static boolean isPreset(int head) {
		return head >= 0xAA && head <= 0xEE && head % 0x11 == 0;
	}

	private static boolean timerTail(byte[] b, int e) {
		return b[e - 4] == 0x19 && b[e - 2] == 0x23 && (b[e - 1] & 0xFF) == 0xE8;
	}

	/** The host's answer to one frame (without IMEI), null for none. */
	private byte[] answer(byte[] f) {
		String h = hex(f, 0, f.length);
		int head = f[0] & 0xFF;
		if (h.equals("ab00003301")) {
			synchronized (io) {
				return concat(new byte[] { (byte) 0xAB }, io, new byte[] { 1 });
			}
		}
		if (h.equals("3300000201")) {
			return sensor();
		}
		if (h.startsWith("cdb8b4ab") && f.length > 10 && f[4] == 0x1A && f[f.length - 1] == 0x0F) {
			return state(f);
		}
		if (head == 0x55 && f.length == 5 && f[3] == 0x11 && f[4] == 1) {
			return readTimer(f);
		}
		if (h.startsWith("f0bb78d1") && f.length >= 17) {
			return writeTimer(f);
		}
		if (isPreset(head) && f.length == 9 && f[3] == 0x11) {
			byte[] name = ("按键" + h.substring(0, 6).toUpperCase()).getBytes(GBK);
			return concat(Arrays.copyOf(f, 3), name, new byte[] { 1 });
		}
		return null;
	}

	private synchronized byte[] sensor() {
		temperature = Math.max(16, Math.min(30, temperature + random.nextInt(3) - 1));
		humidity = Math.max(30, Math.min(70, humidity + random.nextInt(5) - 2));
		return new byte[] { 0x33, 0, 0, 2, (byte) temperature, (byte) humidity, 1 };
	}

	/** CDB8B4AB + address + payload + 0F: state query, route flip or new state. */
	private byte[] state(byte[] f) {
		String addr = hex(f, 4, 9);
		byte[] st = states.computeIfAbsent(addr, k -> new byte[16]);
		byte[] p = Arrays.copyOfRange(f, 9, f.length - 1);
		synchronized (st) {
			if (hex(p, 0, p.length).equals("868686")) {
				return concat(Arrays.copyOfRange(f, 4, 9), st, new byte[] { 0x0F });
			}
			if (p.length == 3 && p[0] == 0 && p[2] == 2 && (p[1] & 0xFF) < 16) {
				st[p[1]] = (byte) (st[p[1]] == 0 ? 1 : 0);
				return logFrame("地址" + addr.toUpperCase() + "第" + (p[1] + 1) + "路" + (st[p[1]] == 1 ? "已打开" : "已关闭"));
			}
			store(st, p);
			return null;
		}
	}

	/** 55 + road + 1101 → 55 + road + name (16) + 00 + time + week + button road + 01. */
	private byte[] readTimer(byte[] f) {
		int road = ((f[1] & 0xFF) << 8) | (f[2] & 0xFF);
		if (road >= timers.length) {
			return null;
		}
		synchronized (timers) {
			byte[] t = timers[road];
			return concat(Arrays.copyOf(f, 3), Arrays.copyOf(t, 16), new byte[] { 0 }, Arrays.copyOfRange(t, 16, 22),
					new byte[] { 1 });
		}
	}

	/**
	 * F0BB78D1 + data + 19 + check + 23E8, data = road, name length, name (16 or more), 00, time (3),
	 * week, button road (2); check = sum of the data bytes, low byte. Answer 73 + road + time + week + check.
	 */
	private byte[] writeTimer(byte[] f) {
		int n = f.length;
		if (!timerTail(f, n)) {
			return null;
		}
		byte[] d = Arrays.copyOfRange(f, 4, n - 4);
		int sum = 0;
		for (byte x : d) {
			sum += x & 0xFF;
		}
		int road = d[0] & 0xFF;
		if ((sum & 0xFF) != (f[n - 3] & 0xFF) || d.length < 25 || road >= timers.length) {
			System.out.println("   timer write refused (check " + hex(f, n - 3, n - 2) + ", computed "
					+ hex(new byte[] { (byte) sum }, 0, 1) + ")");
			return null;
		}
		int m = d.length;
		synchronized (timers) {
			byte[] t = timers[road];
			System.arraycopy(Arrays.copyOfRange(d, 2, 18), 0, t, 0, 16);
			System.arraycopy(d, m - 6, t, 16, 6);
		}
		return concat(new byte[] { 0x73, d[0] }, Arrays.copyOfRange(d, m - 6, m - 2), new byte[] { f[n - 3] });
	}

	private static byte[] logFrame(String text) {
		return concat(unhex("d7b4ccac01"), text.getBytes(GBK), unhex("eeeeeeeeeeee"));
	}

	private static void write(Socket s, byte[] bytes) {
		synchronized (s) {
			try {
				OutputStream out = s.getOutputStream();
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				close(s);
			}
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private static boolean starts(byte[] b, int q, int end, String hexHead) {
		return end - q >= hexHead.length() / 2 && hex(b, q, q + hexHead.length() / 2).equals(hexHead);
	}

	private static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] all = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, all, n, p.length);
			n += p.length;
		}
		return all;
	}

	private static String hex(byte[] b, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			sb.append(String.format("%02x", b[i] & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static void main(String[] args) throws Exception {
		HostStandIn host = new HostStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10002);
		host.start();
		System.out.println("host stand-in listening on 127.0.0.1:" + host.getPort()
				+ " (a line typed here goes to the app as a log message)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset()));
		for (String line; (line = in.readLine()) != null; ) {
			if (!line.trim().isEmpty()) {
				host.sendLog(line.trim());
			}
		}
		host.acceptor.join();
	}
}
