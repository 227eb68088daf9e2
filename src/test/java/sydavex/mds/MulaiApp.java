package sydavex.mds;

import org.junit.Test;

import sydavex.mds.menu.MenuActivity;

/**
 * Starts the app here: the middle-tier stand-in on loopback and the launcher activity Login under
 * Robolectric, logs in as -Duser (MDS01 unless given) and prints what the main menu page gets.
 * Run with: mvn -B test -Dtest=MulaiApp
 */
public class MulaiApp extends MdsTestBase {

    @Test
    public void mulai() {
        MenuActivity amenu = login(System.getProperty("user", "MDS01"));
        MenuActivity.WebAppInterface ajsi = jsi(amenu, R.id.webview);
        System.out.println("menu.html sendDatatoHtml(): " + ajsi.sendDatatoHtml());
    }
}
