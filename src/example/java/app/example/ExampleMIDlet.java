/*
 * Fetches the URL named by the system property example.url through HttpReader, then runs each
 * RecordStorage save once on the returned text and prints what the matching loads and exists calls
 * give back. Each save writes one item built from the same text, so the printout shows that text
 * coming back through every store.
 */
package app.example;

import app.http.HttpReader;
import app.storage.RecordStorage;

import javax.microedition.midlet.MIDlet;

/**
 * An example MIDlet: fetches the URL given in the system property example.url, keeps what came
 * back with RecordStorage and prints what each call returns.
 */
public class ExampleMIDlet extends MIDlet {

	protected void startApp() {
		String url = System.getProperty("example.url");
		String fetched = HttpReader.fetch(url);
		System.out.println("fetch(" + url + "): " + fetched);
		System.out.println("lastServerDate: " + HttpReader.lastServerDate);
		// HttpReader.fetch can return null, and the empty string stands in so that the saves and
		// getBytes below never receive null.
		String text = (fetched == null) ? "" : fetched;

		// The EULAAccepted check runs both before and after clearEula, so the output shows its
		// effect on that name.
		System.out.println("exists(EULAAccepted) before clearEula: " + RecordStorage.exists("EULAAccepted"));
		RecordStorage.clearEula();
		System.out.println("exists(EULAAccepted) after clearEula: " + RecordStorage.exists("EULAAccepted"));

		RecordStorage.saveMessages(new String[] { text });
		RecordStorage.saveProfile(text);
		RecordStorage.saveDiscarded(new String[] { text });
		// With empty text the saved photo is a zero-length array, which is the case the null check
		// below handles.
		RecordStorage.savePhotos(new Object[] { text.getBytes() });
		print("loadMessages", RecordStorage.loadMessages());
		System.out.println("loadProfile: " + RecordStorage.loadProfile());
		print("loadDiscarded", RecordStorage.loadDiscarded());
		Object[] photos = RecordStorage.loadPhotos();
		for (int i=0; i<photos.length; i++) {
			byte[] photo = (byte[]) photos[i];
			// An empty record reads back as null.
			System.out.println("loadPhotos[" + i + "]: " + (photo == null ? "null" : photo.length + " bytes: " + new String(photo)));
		}
		// The whole run happens in a single startApp call, and notifyDestroyed then ends the
		// MIDlet without waiting for a pause or resume.
		notifyDestroyed();
	}

	private static void print(String call, String[] items) {
		for (int i=0; i<items.length; i++) {
			System.out.println(call + "[" + i + "]: " + items[i]);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
