package com.nortatec.maipian;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.app.model.personal.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Starts the stand-in card server once for the test run (version 1.1, newer than the app's 1.0: launches show the update dialog) and talks to it directly. */
public final class StandIn {

	private static final String BASE = "https://test.cards.example/dream_wei/oauth2/";
	private static final Random RANDOM = new Random();

	private StandIn() {
	}

	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		new File("target").mkdirs();
		String java = System.getProperty("java.home") + "/bin/java";
		Process server = new ProcessBuilder(java, "stubs/server/CardServer.java", "1.1").redirectErrorStream(true)
				.redirectOutput(new File("target/stand-in-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 600 && !answers(); i++) {
			Thread.sleep(100);
		}
		if (!answers()) {
			throw new IllegalStateException("stand-in server did not start, see target/stand-in-server.log");
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 443), 300);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A phone number no earlier test has used. */
	public static String newPhone() {
		return "139" + (10000000 + RANDOM.nextInt(89999999));
	}

	/** Posts form fields (name, value, ...) to an endpoint of the card server. */
	public static JSONObject post(String endpoint, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + endpoint).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JSON.parseObject(read(connection));
	}

	/** The last text the server sent to that phone (its SMS outbox). */
	public static String sms(String phone) throws IOException {
		return read((HttpURLConnection) new URL("https://test.cards.example/stand-in/sms?phone=" + phone).openConnection()).trim();
	}

	/** Registers a user with that phone and password through the server. */
	public static JSONObject register(String phone, String password) throws IOException {
		post("getcode.json", "phone", phone, "type", "0");
		return post("register.json", "tel", phone, "password", password, "code", sms(phone)).getJSONObject("user");
	}

	/** Registers a new user through the server and makes it the app's logged-in user, as a login does. */
	public static User signIn() throws IOException {
		User user = JSON.toJavaObject(register(newPhone(), "secret"), User.class);
		((QKYApplication) RuntimeEnvironment.getApplication()).setmUser(user);
		return user;
	}

	/** Switches the device's network on or off, as ConnectivityManager reports it. */
	public static void network(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	private static String read(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds, as the answers of the worker threads arrive. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached in 10 s");
	}
}
