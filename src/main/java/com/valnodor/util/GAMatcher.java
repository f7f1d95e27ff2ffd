package com.valnodor.util;

public class GAMatcher {

    // Screen name reported for a sorec:// screen address
    public static String getScreenName(String screen) {
        // A null screen throws NullPointerException; unknown addresses are reported as given.
        switch (screen) {
            case "sorec://dialog_win_checker":
                return "Resultat du ticket";
            case "sorec://ENVOIE_WHATSAPP":
                return "Envoi WhatsApp";
            default:
                return screen;
        }
    }
}
