package com.lannolor.agave;

public final class PlatformFactory implements PlatformApi {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PlatformFactory instance = null;

	private PlatformFactory() {
	}

	public static PlatformFactory getInstance() {
		if (instance == null) {
			instance = new PlatformFactory();
		}
		return instance;
	}

	public final RecordStoreHelper createRecordStore(String name) {
		// The byte is ignored by that constructor; such stores use private auth mode.
		return new RecordStoreHelper(name, (byte) 0);
	}

	public final ResourceReader createReader() {
		return new ResourceReader();
	}

	/**
	 * Creates a Sms sender for the specified API type.
	 *
	 * @param apiId
	 *            1 = MessageConnection (WMA), 2 = com.samsung.util.SMS
	 * @return a Sms implementation
	 * @throws ClassNotFoundException
	 *             if the API classes aren't available
	 */
	public final SmsSender createSmsSender(int apiId) throws ClassNotFoundException {
		final SmsSender sender;
		// Any id other than 1 or 2 throws an unchecked IllegalArgumentException.
		switch (apiId) {
			case 1:
				sender = createWmaSmsSender();
				break;
			case 2:
				sender = createSamsungSmsSender();
				break;
			default:
				throw new IllegalArgumentException("wrong sms api");
		}
		return sender;
	}

	public final MoveRules createPlayer(String[] path) throws ClassNotFoundException {
		return createPlayerFor(path, 0);
	}

	private static SmsSender createWmaSmsSender() throws ClassNotFoundException {
		// Throws ClassNotFoundException before the implementation class is loaded, so devices
		// without WMA never load it.
		Class.forName("javax.wireless.messaging.MessageConnection");
		// instantiated by name once the WMA API is known to be present
		SmsSender sender = null;
		@SuppressWarnings("rawtypes")
		final Class senderClass = Class.forName("i");
		// If instantiation fails, null is returned; callers must handle a null sender.
		try {
			sender = (SmsSender) senderClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return sender;
	}

	private static SmsSender createSamsungSmsSender() throws ClassNotFoundException {
		Class.forName("com.samsung.util.SMS");
		// instantiated by name once the Samsung SMS API is known to be present
		SmsSender sender = null;
		@SuppressWarnings("rawtypes")
		final Class senderClass = Class.forName("bs");
		try {
			sender = (SmsSender) senderClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return sender;
	}

	private static MoveRules createPlayerFor(String[] path, int apiId)
			throws ClassNotFoundException {
		// Throws ClassNotFoundException before the player class is loaded on devices without the
		// media API.
		Class.forName("javax.microedition.media.Player");
		// instantiated by name once the media API is known to be present
		MoveRules player = null;
		@SuppressWarnings("rawtypes")
		final Class playerClass = Class.forName("d");
		try {
			player = (MoveRules) playerClass.newInstance();
			// Only reached when instantiation succeeded, so load never runs on null.
			player.load(path, 0);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return player;
	}
}
