/*
 * String constants for the ticket check: the codeStatus values a check answer can carry, the
 * application and platform parts of the QR request key, and the pieces a claim URL is built from.
 */
package com.valnodor.conf;

public class Constants {

    // codeStatus of a checked ticket
    public static final String CODE_STATUT_BLOCKED = "BLOQUE";
    public static final String STATUT_CANCELED = "ANNULE";
    public static final String STATUT_REFUNDABLE = "REMBOURSABLE";
    public static final String CODE_STATUT_PAID = "PAYE";
    public static final String STATUT_PERDANT = "PERDANT";
    public static final String STATUT_PAYABLE_REFUNDABLE = "PAYABLE_REMBOURSABLE";
    public static final String STATUT_GAGNANT = "GAGNANT";
    public static final String STATUT_VALIDE = "VALIDE";

    // key of the QR requests: application and platform
    public static final String QR_KEY_APP = "VALNODOR";
    /**
     * ServerUtils.constractQRKey joins this with QR_KEY_APP around an underscore, giving
     * VALNODOR_ANDROID.
     */
    public static final String QR_KEY_PLATFORM = "ANDROID";

    // parts of the claim URL, after externalInfo=<key>
    public static final String URL_QRCODE_REST = "-";
    /**
     * Each part after the key starts with & so it can be appended directly; the names match the
     * fields the local betting service requires.
     */
    public static final String URL_QRCODE_NAME = "&nom=";
    public static final String URL_QRCODE_PHONE = "&numTel=";
    public static final String URL_QRCODE_CIN = "&cin=";
    public static final String URL_QRCODE_NTICKET = "&numTicket=";
}
