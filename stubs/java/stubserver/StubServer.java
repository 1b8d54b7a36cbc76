// Stand-in for the claims back end that the app talks to (registration, dispatch, web, version,
// push, message, video, photo and voice servers), in process and on 127.0.0.1 only, started by
// the tests' Host helper. It keeps real state from what it receives: the SMS codes it issues
// (printed, as its stand-in for the text message), registered phones and devices, cases and the
// files received for them, the cars bound to a phone, reports, what each device sent. Agent
// actions are plain methods.
package stubserver;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StubServer implements Closeable {
	public static final String HOST = "127.0.0.1";
	/** The ports the app's settings name. */
	public static final int REGISTRATION_PORT = 22222, DISPATCH_PORT = 10110, VERSION_PORT = 10114, PUSH_PORT = 10115,
			WEB_PORT = 10120;
	/** The ports the configuration reply hands out. */
	public static final int MESSAGE_PORT = 10111, VIDEO_UP_PORT = 10112, VOICE_UP_PORT = 10113,
			PHOTO_UP_PORT = 10116, VIDEO_DOWN_PORT = 10117, VOICE_DOWN_PORT = 10118, PHOTO_DOWN_PORT = 10119;
	static final Charset GB2312 = Charset.forName("GB2312");
	/** Where the running back end is kept, so that one started in another class loader is stopped. */
	private static final String RUNNING = "stubserver.running";

	/** A case that the agent opened for a phone. */
	public static final class Case {
		public final String number;
		public final String phone;
		public final String device;
		public final String time;
		public String position = "";
		/** The pictures and files received for the case, by name, in the order they came. */
		public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

		Case(String number, String phone, String device, String time) {
			this.number = number;
			this.phone = phone;
			this.device = device;
			this.time = time;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> registered = new HashMap<String, String>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, Case> cases = new LinkedHashMap<String, Case>();
	private final List<String> waiting = new ArrayList<String>();
	private final Map<String, List<Map<String, String>>> cars = new HashMap<String, List<Map<String, String>>>();
	private final List<Closeable> parts = new ArrayList<Closeable>();

	private StubServer() throws IOException {
		parts.add(new RegistrationServer(this));
		parts.add(new DispatchServer(this));
		parts.add(new WebServer(this));
		parts.add(new PushServer(this));
		parts.add(new VersionServer(this));
		parts.add(new MessageServer(this));
		parts.add(new VideoUplink(this));
		parts.add(new PhotoServer(this));
		parts.add(new AgentVideo(this));
		parts.add(new VoiceUp(this));
		parts.add(new VoiceDown(this));
	}

	/** Stops the back end that is running, if any, and starts a new one with no state. */
	public static synchronized StubServer start() throws IOException {
		Object running = System.getProperties().get(RUNNING);
		if (running instanceof Closeable) {
			((Closeable) running).close();
		}
		StubServer backend = new StubServer();
		System.getProperties().put(RUNNING, backend);
		return backend;
	}

	@Override
	public void close() throws IOException {
		for (Closeable part : parts) {
			part.close();
		}
	}

	// Registration

	/** Texts the phone a fresh code (printed here); returns it. */
	public synchronized String issueCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** The last code sent to the phone, as its user reads the text message; null if none. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** A code that matches the phone's last one registers the phone, the code as its number. */
	synchronized boolean verifyCode(String phone, String code) {
		if (code.equals(codes.get(phone))) {
			registered.put(phone, code);
			return true;
		}
		return false;
	}

	public synchronized boolean isRegistered(String phone) {
		return registered.containsKey(phone);
	}

	synchronized boolean isRegistered(String phone, String regNum) {
		return regNum.equals(registered.get(phone));
	}

	synchronized boolean registerDevice(String device, String phone, String regNum) {
		if (!isRegistered(phone, regNum)) {
			return false;
		}
		devices.put(device, phone);
		return true;
	}

	/** The phone that the device was registered for, or null. */
	public synchronized String phoneOf(String device) {
		return devices.get(device);
	}

	// Cases

	/** Agent action: opens a case for the phone; returns its number. */
	public synchronized String openCase(String phone) {
		String device = null;
		for (Map.Entry<String, String> entry : devices.entrySet()) {
			if (entry.getValue().equals(phone)) {
				device = entry.getKey();
			}
		}
		Date now = new Date();
		String number = new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", cases.size() + 1);
		cases.put(number, new Case(number, phone, device, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)));
		waiting.remove(phone);
		return number;
	}

	public synchronized Case openCaseOf(String phone) {
		Case open = null;
		for (Case c : cases.values()) {
			if (c.phone.equals(phone)) {
				open = c;
			}
		}
		return open;
	}

	/** The case poll: the phone's place in the queue while it waits, its case once one is open. */
	synchronized String casePoll(String phone) {
		Case open = openCaseOf(phone);
		if (open != null) {
			return "2*" + open.number + "*" + open.time + "*" + open.position + "*" + open.device;
		}
		if (!waiting.contains(phone)) {
			waiting.add(phone);
		}
		int place = waiting.indexOf(phone) + 1;
		return "1*" + place + "*" + place * 3;
	}

	// Cars bound to a phone (register.jsp, information.jsp)

	synchronized String bindCar(Map<String, String> query) {
		String phone = query.getOrDefault("mobile", "");
		if (!isRegistered(phone)) {
			return "10";
		}
		List<Map<String, String>> list = cars.computeIfAbsent(phone, p -> new ArrayList<Map<String, String>>());
		for (Map<String, String> car : list) {
			if (car.get("carNum").equals(query.getOrDefault("carNum", ""))
					&& car.get("carFrame").equals(query.getOrDefault("carFrame", ""))) {
				return "15";
			}
		}
		Map<String, String> car = new LinkedHashMap<String, String>();
		car.put("carFrame", query.getOrDefault("carFrame", ""));
		car.put("carNum", query.getOrDefault("carNum", ""));
		car.put("referMobile", query.getOrDefault("referMobile", ""));
		car.put("status", "1");
		car.put("item", query.getOrDefault("item", ""));
		car.put("referCustomer", "");
		list.add(car);
		return "11";
	}

	synchronized String carList(String phone) {
		StringBuilder json = new StringBuilder("[");
		for (Map<String, String> car : cars.getOrDefault(phone, new ArrayList<Map<String, String>>())) {
			json.append(json.length() > 1 ? ",{" : "{");
			String comma = "";
			for (Map.Entry<String, String> field : car.entrySet()) {
				json.append(comma).append('"').append(field.getKey()).append("\":\"")
						.append(field.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
				comma = ",";
			}
			json.append('}');
		}
		return json.append(']').toString();
	}

	// Push messages (PushServer)

	private final Map<String, List<String>> pushes = new HashMap<String, List<String>>();
	/** Push frames go out as their first pushSplit bytes, then after 100 ms the rest; with pushCut, once, the link ends instead. */
	public volatile int pushSplit;
	public volatile boolean pushCut;

	/** Agent action: queues a message body (com#msgtype#msgtag[#url]) for the device; returns its sequence. */
	public synchronized int pushMessage(String device, String body) {
		List<String> queue = pushes.computeIfAbsent(device, d -> new ArrayList<String>());
		queue.add(body);
		notifyAll();
		return queue.size();
	}

	/** The device's messages above the sequence, waiting up to ms for one to be pushed. */
	synchronized List<String> awaitPushes(String device, int sequence, long ms) throws InterruptedException {
		List<String> queue = pushes.getOrDefault(device, Collections.<String>emptyList());
		if (queue.size() <= sequence) {
			wait(ms);
			queue = pushes.getOrDefault(device, Collections.<String>emptyList());
		}
		return new ArrayList<String>(queue.subList(Math.min(Math.max(sequence, 0), queue.size()), queue.size()));
	}

	// One-key report (AKeyToReport on the web server)

	/** An accident report that the back end kept. */
	public static final class Report {
		public final String plate;
		public final String gps;
		public final String phone;
		public final long time;

		Report(String plate, String gps, String phone, long time) {
			this.plate = plate;
			this.gps = gps;
			this.phone = phone;
			this.time = time;
		}
	}

	private final List<Report> reports = new ArrayList<Report>();

	/** The answer to a report: 2 no plate, 3 no fix, 4 no phone, 7 phone not registered, 6 plate reported within the hour, else 1 and it is kept. */
	synchronized String report(String plate, String gps, String phone) {
		long now = System.currentTimeMillis();
		if (plate.isEmpty()) {
			return "2";
		}
		// "0,0" is what the client sends before it has a fix
		if (gps.matches("[0.,]*")) {
			return "3";
		}
		if (phone.isEmpty()) {
			return "4";
		}
		if (!isRegistered(phone)) {
			return "7";
		}
		for (Report kept : reports) {
			if (kept.plate.equals(plate) && now - kept.time < 3600000L) {
				return "6";
			}
		}
		reports.add(new Report(plate, gps, phone, now));
		return "1";
	}

	/** The reports kept, in the order they came. */
	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	// Software update (VersionServer)

	/** A published version of the app: its notes, whether the update is forced, the APK. */
	static final class Release {
		final String version;
		final String notes;
		final boolean forced;
		final byte[] apk;

		Release(String version, String notes, boolean forced, byte[] apk) {
			this.version = version;
			this.notes = notes;
			this.forced = forced;
			this.apk = apk;
		}
	}

	private Release release;
	private int versionChecks;
	/** When set, the answer to a version check stops halfway through its body and the connection is held. */
	public volatile boolean versionStalls;

	/** Agent action: publishes a version of the app, its notes (the four characters \r\n break a line), forced or not, and its APK. */
	public synchronized void publish(String version, String notes, boolean forced, byte[] apk) {
		release = new Release(version, notes, forced, apk.clone());
	}

	/** The published version, or null while none is; each call is a client's version check when asked so. */
	synchronized Release release(boolean check) {
		if (check) {
			versionChecks++;
		}
		return release;
	}

	/** How many version checks clients have made. */
	public synchronized int versionChecks() {
		return versionChecks;
	}

	// Bill fetch (BillFetch, on the dispatch server)

	/** The case with that number, or null. */
	synchronized Case caseOf(String number) {
		return cases.get(number);
	}

	/** The plates of the cars bound to the phone. */
	synchronized List<String> platesOf(String phone) {
		List<String> plates = new ArrayList<String>();
		for (Map<String, String> car : cars.getOrDefault(phone, new ArrayList<Map<String, String>>())) {
			plates.add(car.get("carNum"));
		}
		return plates;
	}

	// The video session: the message server's devices and what they sent, the agent's actions
	// through it, the status query's answer, and the frames of the video uplink

	/** The frames a device's uplink sent: their count, and the time and JPEG of the last. */
	public static final class Video {
		public int frames;
		public int time;
		public byte[] jpeg;
	}

	private final Map<String, OutputStream> online = new HashMap<String, OutputStream>();
	private final Map<String, List<String[]>> received = new HashMap<String, List<String[]>>();
	private final Set<String> videoWanted = new HashSet<String>();
	/** Devices the agent talks to, with the voice device named to them (filled by the voice action). */
	final Map<String, String> voiceWanted = new HashMap<String, String>();
	private final Map<String, Video> videos = new HashMap<String, Video>();

	synchronized void connected(String device, OutputStream out) {
		online.put(device, out);
	}

	synchronized void disconnected(String device, OutputStream out) {
		online.remove(device, out);
	}

	synchronized void received(String device, int cmd, String body) {
		received.computeIfAbsent(device, d -> new ArrayList<String[]>()).add(new String[] { String.valueOf(cmd), body });
	}

	/** The bodies of the messages with this cmd that the device sent to the message server, in order. */
	public synchronized List<String> received(String device, int cmd) {
		List<String> bodies = new ArrayList<String>();
		for (String[] message : received.getOrDefault(device, new ArrayList<String[]>())) {
			if (message[0].equals(String.valueOf(cmd))) {
				bodies.add(message[1]);
			}
		}
		return bodies;
	}

	/** Whether the device's channel to the message server is open. */
	public synchronized boolean isOnline(String device) {
		return online.containsKey(device);
	}

	/** Sends an F5 frame (type, param, body) on the device's channel; false if it is not online. */
	public boolean send(String device, int type, int param, String body) throws IOException {
		OutputStream out;
		synchronized (this) {
			out = online.get(device);
		}
		if (out == null) {
			return false;
		}
		MessageServer.send(out, MessageServer.message(type, param, body));
		return true;
	}

	/** Agent action: asks the device for its live video (type 21). */
	public boolean startVideo(String device) throws IOException {
		synchronized (this) {
			videoWanted.add(device);
		}
		return send(device, 21, 0, "");
	}

	/** Agent action: ends the device's live video (type 22). */
	public boolean stopVideo(String device) throws IOException {
		synchronized (this) {
			videoWanted.remove(device);
		}
		return send(device, 22, 0, "");
	}

	/** Agent action: a control string "CM" + type + action + content + check + "$" (type 13). */
	public boolean sendControl(String device, String control) throws IOException {
		return send(device, 13, 0, control);
	}

	/** The status query's answer: whether the agent wants the device's video and voice. */
	synchronized String status(String device) {
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8' ?><Message><DevHard>").append(device)
				.append("</DevHard><VideoStatus>").append(videoWanted.contains(device) ? 200 : 201).append("</VideoStatus>");
		String voice = voiceWanted.get(device);
		if (voice == null) {
			xml.append("<AudioStatus>201</AudioStatus>");
		} else {
			xml.append("<AudioStatus>200</AudioStatus><AudioDevHard>").append(voice).append("</AudioDevHard><AudioUpPort>")
					.append(VOICE_UP_PORT).append("</AudioUpPort><AudioDownPort>").append(VOICE_DOWN_PORT)
					.append("</AudioDownPort>");
		}
		return xml.append("</Message>").toString();
	}

	synchronized void videoFrame(String device, int time, byte[] jpeg) {
		Video video = videos.computeIfAbsent(device, d -> new Video());
		video.frames++;
		video.time = time;
		video.jpeg = jpeg;
	}

	/** What the device's video uplink sent so far (no frames: a count of 0). */
	public synchronized Video video(String device) {
		Video video = new Video();
		Video got = videos.get(device);
		if (got != null) {
			video.frames = got.frames;
			video.time = got.time;
			video.jpeg = got.jpeg;
		}
		return video;
	}

	// Photos (PhotoServer), the agent's video (AgentVideo) and the case number: the pictures kept
	// under the cases (Case.files), refused uploads, the agent's video to each device

	private final List<String> photosRefused = new ArrayList<String>();
	/** The next photo upload gets no answer; whether the phone then closed that connection. */
	public volatile boolean holdPhoto, heldPhotoClosed;

	/** Keeps a picture under the case, named after the case and its place among the case's files. */
	void photoReceived(Case c, byte[] jpeg) {
		synchronized (c.files) {
			c.files.put(c.number + "-" + (c.files.size() + 1) + ".jpg", jpeg);
		}
	}

	synchronized void photoRefused(String header) {
		photosRefused.add(header);
	}

	/** The headers ("<phone>#<IMEI>#<seq>#<length>#") of the photo uploads refused, in order. */
	public synchronized List<String> photosRefused() {
		return new ArrayList<String>(photosRefused);
	}

	/** The agent's video to a device: the webId it runs under (null while stopped), the app's requests ("<webId>#<IMEI>"), the frames sent. */
	public static final class AgentView {
		public String webId;
		public final List<String> requests = new ArrayList<String>();
		public int frames;
	}

	private final Map<String, AgentView> agentViews = new HashMap<String, AgentView>();

	/** Agent action: shows the agent's video, under its webId, to the device (type 24, param 1, "<webId>:<ip>:<port>"). */
	public boolean startAgentVideo(String device, String webId) throws IOException {
		synchronized (this) {
			agentViews.computeIfAbsent(device, d -> new AgentView()).webId = webId;
		}
		return send(device, 24, 1, webId + ":" + HOST + ":" + VIDEO_DOWN_PORT);
	}

	/** Agent action: stops the agent's video to the device (type 24, param 0). */
	public boolean stopAgentVideo(String device) throws IOException {
		synchronized (this) {
			agentViews.computeIfAbsent(device, d -> new AgentView()).webId = null;
		}
		return send(device, 24, 0, "");
	}

	/** Keeps the app's request; whether the agent's video under that webId runs for the device. */
	synchronized boolean agentVideoAsked(String device, String webId, String request) {
		AgentView view = agentViews.computeIfAbsent(device, d -> new AgentView());
		view.requests.add(request);
		return agentVideoRuns(device, webId);
	}

	synchronized boolean agentVideoRuns(String device, String webId) {
		AgentView view = agentViews.get(device);
		return view != null && webId.equals(view.webId);
	}

	synchronized void agentFrameSent(String device) {
		agentViews.get(device).frames++;
	}

	/** What the agent's video to the device is and was (nothing asked: no requests, no frames). */
	public synchronized AgentView agentVideo(String device) {
		AgentView copy = new AgentView();
		AgentView view = agentViews.get(device);
		if (view != null) {
			copy.webId = view.webId;
			copy.requests.addAll(view.requests);
			copy.frames = view.frames;
		}
		return copy;
	}

	/**
	 * Agent action: tells the case's device the case number with the case's time and place, as the
	 * app reads them: on a control string (type 13) "CMCASENO<case>#<time>#<place>#", or in the
	 * status form (type 26) "<device>#CMCASENO#<case>#<time>#<place>#". False if there is no such
	 * case or its device is not online.
	 */
	public boolean sendCaseNumber(String number, int type) throws IOException {
		Case c;
		synchronized (this) {
			c = cases.get(number);
		}
		if (c == null || c.device == null) {
			return false;
		}
		String text = c.number + "#" + c.time + "#" + c.position + "#";
		return send(c.device, type, 0, type == 13 ? "CMCASENO" + text : c.device + "#CMCASENO#" + text);
	}

	// Two-way voice (VoiceUp, VoiceDown): the agent's start and stop through the message server,
	// the voice devices named, and the iLBC frames that the phones sent

	/** The pitch of the agent's voice: the tone that the voice downlink sends. */
	public static final int AGENT_TONE_HZ = 250;
	private int voices;
	private final Map<String, List<byte[]>> voiceFrames = new HashMap<String, List<byte[]>>();

	/** Agent action: talks with the device (type 2 "x#<upPort>#<downPort>#<voiceDev>"); its status query names the voice too. */
	public boolean startVoice(String device) throws IOException {
		String voice;
		synchronized (this) {
			voice = voiceWanted.get(device);
			if (voice == null) {
				voice = "V" + ++voices;
				voiceWanted.put(device, voice);
			}
		}
		return send(device, 2, 0, "x#" + VOICE_UP_PORT + "#" + VOICE_DOWN_PORT + "#" + voice);
	}

	/** Agent action: ends the talk (type 23, the voice device as its body); the downlink stops. */
	public boolean stopVoice(String device) throws IOException {
		String voice;
		synchronized (this) {
			voice = voiceWanted.remove(device);
		}
		return send(device, 23, 0, voice == null ? "" : voice);
	}

	/** The voice device that the agent named to the device, or null while it does not talk with it. */
	public synchronized String voiceOf(String device) {
		return voiceWanted.get(device);
	}

	synchronized boolean talking(String voice) {
		return voiceWanted.containsValue(voice);
	}

	synchronized void voiceFrame(String device, byte[] frame) {
		voiceFrames.computeIfAbsent(device, d -> new ArrayList<byte[]>()).add(frame);
	}

	/** The 38-byte iLBC frames that the device's voice uplink sent, back to back. */
	public synchronized byte[] voice(String device) {
		List<byte[]> frames = voiceFrames.getOrDefault(device, new ArrayList<byte[]>());
		byte[] voice = new byte[38 * frames.size()];
		for (int i = 0; i < frames.size(); i++) {
			System.arraycopy(frames.get(i), 0, voice, 38 * i, 38);
		}
		return voice;
	}
}
