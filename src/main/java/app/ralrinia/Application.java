package app.ralrinia;

public class Application extends android.app.Application {

    // true while the selected server runs over OpenConnect, so that only its status updates the screen
    public static boolean isOpenConnect;
}
