/*
 * Shows the result of a scanned ticket QR code in a full-screen dialog, and lets the holder of a
 * large winning ticket submit a claim form. onCreateView parses the JSON text passed to
 * newInstance and keeps the ticket fields in instance fields. ChangeUI then picks the image and
 * the French and Arabic texts from the status and code status. For a qualifying win, the go button
 * opens an example form and swaps to a second layout. The send button validates that form, saves
 * the user details to shared preferences, builds the full ticket number and runs TicketTask, whose
 * response ParseServerResponse handles.
 */
package com.valnodor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valnodor.R;
import com.valnodor.activity.XCameraActivity;
import com.valnodor.conf.Constants;
import com.valnodor.util.GAMatcher;
import com.valnodor.util.GATracker;
import com.valnodor.util.ServerUtils;
import com.valnodor.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and parsed ticket values live in fields; onCreateView fills them before any click handler
 * or ChangeUI reads them.
 */
public class QRDialogFragment extends DialogFragment {

    private View rootView;
    private ImageButton backButton, goBtn;
    private Button whatsappBtn;
    private ImageView imageView;
    private TextView messageView1, messageView2, messageViewArab1, messageViewArab2, amountText, scanMsgAR1, scanMsg1, scanMsg2, gainTv, gainView, ticketTxt, ticketDate, ticketLabelFR, ticketLabelAR, formTxt;
    private TextView mEditText1, mEditText3;
    private EditText tombolacin, tombolaphone, tombolaName, mEditText2, mEditText4;
    private ProgressBar ticketBar;
    private LinearLayout winnerLayout;
    private Utils utils = new Utils();
    private RelativeLayout firstLayout, secondLayout;
    /**
     * matches() tests the whole string, so regexStrCin needs no anchors. Phone must be ten digits
     * starting with 0: "0612345678" passes and "612345678" fails. Name allows only ASCII letters
     * and whitespace. CIN is one or two uppercase letters followed by five or six digits, e.g.
     * "AB12345".
     */
    private String regexStrPhone = "^[0][0-9]{9}$", regexStrName = "^[a-zA-Z\\s]*$", regexStrCin = "[A-Z]{1,2}\\d{5,6}", regexDigits = "[0-9]+";
    private OnDissmissListener mCallback;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The user fields are filled only from a status 1700 response; ChangeUI copies them into the
     * form only when they are non-empty.
     */
    private String dialogMessage = "", userName = "", userTel = "", userCin = "";
    /**
     * These stay empty unless the scan response had status 1700; ConstructUrlScan sends
     * qrTransaction and qrTicketNumber to the server.
     */
    private String qrTransaction = "", qrTicketNumber = "", ticketNum = "", dateOp = "", serverId = "", ticketNature = "";
    /**
     * Stays -1 until read from the response; the claim prompt in ChangeUI appears only when it is
     * exactly 0.
     */
    private int scanned = -1;
    private ServerUtils serverUtils = new ServerUtils();
    /**
     * An AsyncTask instance can run only once, so the send handler replaces this with a fresh
     * TicketTask before every request.
     */
    private TicketTask mTicketTask = new TicketTask();

    /**
     * Implemented by the host activity and called when the back button closes the result.
     */
    public interface OnDissmissListener {
        void messageFromQRdialog();
    }

    /**
     * The message is the raw JSON scan response. It is kept in the arguments bundle so
     * onCreateView can read it after the fragment is recreated.
     */
    public static QRDialogFragment newInstance(String message) {
        QRDialogFragment fragment = new QRDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with a RuntimeException when the host cannot receive the back-button
        // callback.
        if (context instanceof OnDissmissListener) {
            mCallback = (OnDissmissListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDissmissListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity once detached.
        mCallback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle must run before the dialog is created; the theme gives a full-screen window
        // with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point, so its window can take the custom enter and exit
        // animation.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same string is the tag that the back button and ParseServerResponse use to find this
        // dialog.
        GATracker.trackScreen(getContext(), "sorec://dialog_win_checker");
    }

    @Override
    public void onPause() {
        // When the dialog pauses, the host activity's window is switched back to non-fullscreen.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan_result, container, false);
        backButton = rootView.findViewById(R.id.back);
        goBtn = rootView.findViewById(R.id.startbtn);
        whatsappBtn = rootView.findViewById(R.id.whatsbtn);

        imageView = rootView.findViewById(R.id.result_image);
        messageView1 = rootView.findViewById(R.id.first_message);
        messageView2 = rootView.findViewById(R.id.second_message);
        messageViewArab1 = rootView.findViewById(R.id.first_message_arab);
        messageViewArab2 = rootView.findViewById(R.id.second_message_arab);
        amountText = rootView.findViewById(R.id.montant);
        scanMsgAR1 = rootView.findViewById(R.id.groslotmsgAR1);
        scanMsg1 = rootView.findViewById(R.id.groslotmsg1);
        scanMsg2 = rootView.findViewById(R.id.groslotmsg2);
        gainView = rootView.findViewById(R.id.gain_msg);
        gainTv = rootView.findViewById(R.id.gain);
        winnerLayout = rootView.findViewById(R.id.winner_layout);

        ticketBar = rootView.findViewById(R.id.progressTicket);
        tombolaName = rootView.findViewById(R.id.edit_name);
        tombolaphone = rootView.findViewById(R.id.edit_phone);
        tombolacin = rootView.findViewById(R.id.edit_cin);
        ticketTxt = rootView.findViewById(R.id.numberTxt);
        ticketDate = rootView.findViewById(R.id.dateOp);
        ticketLabelFR = rootView.findViewById(R.id.ticketLabelFR);
        ticketLabelAR = rootView.findViewById(R.id.ticketLabelAR);
        formTxt = rootView.findViewById(R.id.ticketHeader);
        mEditText1 = rootView.findViewById(R.id.edit1);
        mEditText2 = rootView.findViewById(R.id.edit2);
        mEditText3 = rootView.findViewById(R.id.edit3);
        mEditText4 = rootView.findViewById(R.id.edit4);
        firstLayout = rootView.findViewById(R.id.firstLayout);
        secondLayout = rootView.findViewById(R.id.secondLayout);

        // The form starts with the last saved name, phone and CIN, or empty strings if none were
        // saved. The editor is final so the send handler can store new values.
        SharedPreferences sorecFForm = getActivity().getSharedPreferences("sorec_preference", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sorecFForm.edit();
        tombolaName.setText(sorecFForm.getString("name", ""));
        tombolaphone.setText(sorecFForm.getString("phone", ""));
        tombolacin.setText(sorecFForm.getString("cin", ""));

        // Fonts are applied before parsing, so the texts use them even when the response is empty
        // or malformed.
        ApplyFont();

        // MULTIPLY blends the spinner drawable with the given colour.
        ticketBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#9A7E3A"), PorterDuff.Mode.MULTIPLY);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        String data = getArguments().getString("message");

        try {
            // An empty message shows the generic unavailable screen instead of parsing.
            if (!data.isEmpty()) {
                Log.v("QRResponse data", data);
                JSONObject rootObject = new JSONObject(data);
                int status = rootObject.getInt("status");
                String codeStatus = "", message = "", messageAr = "", gain = "";
                // Only status 1700 carries ticket fields; for any other status, only the two
                // message texts are read from "data". Any missing key throws JSONException, so
                // ChangeUI is skipped and the views stay as inflated.
                if (status == 1700) {
                    JSONObject dataObject = rootObject.getJSONObject("data");
                    codeStatus = dataObject.getString("codeStatus");
                    // Commas and colons are removed from the French text, and the Arabic comma and
                    // colons from the Arabic text, so only ';' remains as a line separator for
                    // ChangeUI.
                    message = dataObject.getString("status").replace(",", "").replace(":", "");
                    messageAr = dataObject.getString("statusAR").replace("،", "").replace(":", "");
                    gain = dataObject.getString("montantGain");
                    qrTransaction = dataObject.getString("externalRef");
                    ticketNum = dataObject.getString("numTicket");
                    // Slashes are removed, so a value like "ab/cd/ef" becomes "abcdef" before it
                    // is shown and placed into the ticket number.
                    dateOp = dataObject.getString("dateReunion").replace("/", "");
                    userName = dataObject.getString("nom");
                    userTel = dataObject.getString("numTel");
                    userCin = dataObject.getString("cin");
                    scanned = dataObject.getInt("dejaScanne");
                    serverId = dataObject.getString("serverId");
                    ticketNature = dataObject.getString("natureTicket");
                } else {
                    JSONObject errorObject = rootObject.getJSONObject("data");
                    message = errorObject.getString("status").replace(",", "").replace(":", "");
                    messageAr = errorObject.getString("statusAR").replace("،", "").replace(":", "");
                }
                ChangeUI(status, codeStatus, gain, message, messageAr, ticketNum, dateOp);
            } else {
                ShowError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Handles the claim form submission. It logs the tap to both analytics trackers before
        // validating anything.
        whatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GATracker.trackScreen(getActivity(), "sorec://ENVOIE_WHATSAPP");
                String title = GAMatcher.getScreenName("sorec://ENVOIE_WHATSAPP");
                mFirebaseAnalytics.setCurrentScreen(getActivity(), title, null);
                Bundle b = new Bundle();
                b.putString("Whatsapp", title);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);

                String telInput = tombolaphone.getText().toString().trim();
                String nameInput = tombolaName.getText().toString().trim();
                String cinInput = tombolacin.getText().toString().trim();
                String ticket1 = mEditText1.getText().toString().trim();
                String ticket2 = mEditText2.getText().toString().trim();
                String ticket3 = mEditText3.getText().toString().trim();
                String ticket4 = mEditText4.getText().toString().trim();

                // All seven inputs are trimmed and must be non-empty, including the two read-only
                // ticket parts set by ChangeUI.
                if (nameInput.isEmpty() || telInput.isEmpty() || cinInput.isEmpty() || ticket1.isEmpty() || ticket2.isEmpty() || ticket3.isEmpty() || ticket4.isEmpty()) {
                    dialogMessage = getActivity().getResources().getString(R.string.tombola_error);
                    ShowInfoDialog(dialogMessage);
                } else {
                    // Checks run in order: phone, name, CIN, then ticket digits. Only the first
                    // failure is reported, and nothing is sent.
                    if (!telInput.matches(regexStrPhone)) {
                        dialogMessage = getActivity().getResources().getString(R.string.phone_error);
                        ShowInfoDialog(dialogMessage);
                    } else if (!nameInput.matches(regexStrName)) {
                        dialogMessage = getActivity().getResources().getString(R.string.name_error);
                        ShowInfoDialog(dialogMessage);
                    } else if (!cinInput.matches(regexStrCin)) {
                        dialogMessage = getActivity().getResources().getString(R.string.cin_error);
                        ShowInfoDialog(dialogMessage);
                    } else if (!ticket1.matches(regexDigits) || !ticket2.matches(regexDigits) || !ticket3.matches(regexDigits) || !ticket4.matches(regexDigits)) {
                        dialogMessage = getActivity().getResources().getString(R.string.ticket_error);
                        ShowInfoDialog(dialogMessage);
                    } else {
                        // Exact all-zero strings are rejected per part: "0" for the first; "0" or
                        // "00" for the second and third; "0", "00" or "000" for the fourth. Other
                        // zero-filled strings such as "000" in the second part pass.
                        if (ticket1.equals("0") || ticket2.equals("0") || ticket2.equals("00") || ticket3.equals("0") || ticket3.equals("00") || ticket4.equals("0") || ticket4.equals("00") || ticket4.equals("000")) {
                            dialogMessage = getActivity().getResources().getString(R.string.ticket_error);
                            ShowInfoDialog(dialogMessage);
                        } else {
                            // The details must be saved before the request, because
                            // ConstructUrlScan reads them back from preferences rather than from
                            // the inputs. apply() updates the in-memory preferences at once, so
                            // that read sees the new values.
                            editor.putString("name", tombolaName.getText().toString());
                            editor.putString("phone", tombolaphone.getText().toString());
                            editor.putString("cin", tombolacin.getText().toString());
                            editor.apply();
                            // Full ticket number: parts typed by the user interleaved with the scanned date and ticket number
                            qrTicketNumber = String.format("%s.%s.%s.%s.%s.%s", ticket1, dateOp, ticket2, ticket3, ticketNum, ticket4);
                            // qrTicketNumber must be set before ConstructUrlScan runs. For
                            // example, parts 7, 12, 3 and 45 with dateOp "D" and ticketNum "N"
                            // give "7.D.12.3.N.45".
                            mTicketTask = new TicketTask();
                            mTicketTask.execute(ConstructUrlScan(qrTransaction));
                        }
                    }
                }
            }
        });

        // Needs the messaging app. If it is installed, a non-cancelable example form is shown and
        // the result layout is swapped for the claim form. Otherwise an install prompt appears.
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.isWhatsAppInstalled(getActivity())) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    DialogFragment newFragment = new FormExpFragment();
                    newFragment.setCancelable(false);
                    newFragment.show(ft, "sorec://EXEMPLE_FORMULAIRE");
                    firstLayout.setVisibility(View.GONE);
                    secondLayout.setVisibility(View.VISIBLE);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage(getActivity().getResources().getString(R.string.whatsapp_message));
                    alertDialog.setCancelable(false);
                    // The positive button opens the app's store page through getWhatsAppListener.
                    alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.install), getWhatsAppListener());
                    alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed only if it is found under the tracked tag. The host
                // callback runs either way.
                Fragment prev = getFragmentManager().findFragmentByTag("sorec://dialog_win_checker");
                if (prev != null) {
                    ((DialogFragment)prev).dismiss();
                }
                mCallback.messageFromQRdialog();
            }
        });

        return rootView;
    }

    /**
     * Called once from onCreateView with the parsed values. It sets the image and texts for the
     * status, and for status 1700 also prefills the claim form.
     */
    public void ChangeUI(int status, String codeStatus, String gain, String message, String messageAr, String numTicket, String dateOp) {
        String secondMsg = "", secondMsgAr = "";
        // Messages may carry a second line after a ';'
        if (message.contains(";")) {
            // The -1 limit keeps trailing empty parts, so "Ticket perdant;" gives a second line of
            // "" and mess[1] always exists. In "a;b;c", the text "c" is dropped.
            String[] mess = message.split(";", -1);
            message = mess[0];
            secondMsg = mess[1];
        }
        if (messageAr.contains(";")) {
            String[] mess = messageAr.split(";", -1);
            messageAr = mess[0];
            secondMsgAr = mess[1];
        }
        switch (status) {
            case 1700:
                // The ticket number and the date come from the response and are shown as read-only
                // details.
                ticketTxt.setText(String.format("N° Ticket : %s", numTicket));
                ticketTxt.setText(numTicket);
                ticketDate.setText(dateOp);
                if (!userName.isEmpty()) {
                    tombolaName.setText(userName);
                }
                if (!userTel.isEmpty()) {
                    tombolaphone.setText(userTel);
                }
                if (!userCin.isEmpty()) {
                    tombolacin.setText(userCin);
                }
                // The first and third ticket parts are fixed to the ticket nature and server id.
                // The user types only the second and fourth parts.
                mEditText1.setFocusable(false);
                mEditText3.setFocusable(false);
                mEditText1.setText(ticketNature);
                mEditText3.setText(serverId);

                // Each code status is compared separately against the Constants values. If none
                // matches, the image and messages stay as inflated.
                if (codeStatus.equals(Constants.CODE_STATUT_BLOCKED)) {
                    imageView.setImageResource(R.drawable.blocked_ticket);
                    messageView1.setText(message);
                    messageViewArab1.setText(messageAr);
                    messageView2.setText(secondMsg);
                    messageViewArab2.setText(secondMsgAr);
                }
                if (codeStatus.equals(Constants.STATUT_CANCELED)) {
                    imageView.setImageResource(R.drawable.invalid_ticket);
                    messageView1.setText(message);
                    messageViewArab1.setText(messageAr);
                    messageView2.setText(secondMsg);
                    messageViewArab2.setText(secondMsgAr);
                }
                if (codeStatus.equals(Constants.STATUT_REFUNDABLE)) {
                    imageView.setImageResource(R.drawable.refundable_icon);
                    messageView1.setText(message);
                    messageViewArab1.setText(messageAr);
                    messageView2.setText(secondMsg);
                    messageViewArab2.setText(secondMsgAr);
                }
                if (codeStatus.equals(Constants.CODE_STATUT_PAID)) {
                    imageView.setImageResource(R.drawable.paid_ticket);
                    messageView1.setText(message);
                    messageViewArab1.setText(messageAr);
                    messageView2.setText(secondMsg);
                    messageViewArab2.setText(secondMsgAr);
                }
                if (codeStatus.equals(Constants.STATUT_PERDANT)) {
                    imageView.setImageResource(R.drawable.losing_face);
                    messageView1.setText(message);
                    messageViewArab1.setText(messageAr);
                    messageView2.setText(secondMsg);
                    messageViewArab2.setText(secondMsgAr);
                }
                if (codeStatus.equals(Constants.STATUT_PAYABLE_REFUNDABLE)) {
                    imageView.setImageResource(R.drawable.winning_face);
                    messageView1.setText(message);
                    messageViewArab1.setText(messageAr);
                    messageView2.setText(secondMsg);
                    messageViewArab2.setText(secondMsgAr);
                }
                // A winning ticket shows the winner layout and the amount with the currency
                // string, and hides the second message lines.
                if (codeStatus.equals(Constants.STATUT_GAGNANT)) {
                    winnerLayout.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.winning_face);
                    messageView1.setText(message);
                    messageViewArab1.setText(messageAr);
                    messageView2.setVisibility(View.GONE);
                    messageViewArab2.setVisibility(View.GONE);
                    amountText.setText(String.format("%s %s", gain, getActivity().getResources().getString(R.string.currency)));
                    // Spaces are removed before parsing, so a gain of "12 500" becomes 12500. That
                    // meets the 10000 threshold, and with scanned == 0 it reveals the claim
                    // messages and the go button.
                    if (Integer.parseInt(gain.replace(" ", "")) >= 10000 && scanned == 0) {
                        scanMsgAR1.setVisibility(View.VISIBLE);
                        scanMsg1.setVisibility(View.VISIBLE);
                        scanMsg2.setVisibility(View.VISIBLE);
                        goBtn.setVisibility(View.VISIBLE);
                    }
                }
                if (codeStatus.equals(Constants.STATUT_VALIDE)) {
                    imageView.setImageResource(R.drawable.valid_ticket);
                    messageView1.setText(message);
                    messageViewArab1.setText(messageAr);
                    messageView2.setText(secondMsg);
                    messageViewArab2.setText(secondMsgAr);
                }
                break;
            // Statuses 1701 to 1706 return early, skipping the final ApplyFont, because the screen
            // helpers apply the fonts themselves. 1704 and 1705 show the invalid-ticket image, and
            // the others show the troubleshooting image.
            case 1701:
                ShowErrorScreen(message, secondMsg, messageAr, secondMsgAr);
                return;
            case 1702:
                ShowErrorScreen(message, secondMsg, messageAr, secondMsgAr);
                return;
            case 1703:
                ShowErrorScreen(message, secondMsg, messageAr, secondMsgAr);
                return;
            case 1704:
                ShowInvalideScreen(message, secondMsg, messageAr, secondMsgAr);
                return;
            case 1705:
                ShowInvalideScreen(message, secondMsg, messageAr, secondMsgAr);
                return;
            case 1706:
                ShowErrorScreen(message, secondMsg, messageAr, secondMsgAr);
                return;
            // Status 500 breaks instead of returning, so the fonts are applied twice. Any status
            // not listed only reaches ApplyFont, with the image unchanged.
            case 500:
                ShowErrorScreen(message, secondMsg, messageAr, secondMsgAr);
                break;
        }
        ApplyFont();
    }

    /**
     * Used for server-side errors and statuses it cannot handle. It shows the troubleshooting
     * image with both message lines in each language.
     */
    private void ShowErrorScreen(String msg1, String msg2, String msgAr1, String msgAr2) {
        imageView.setImageResource(R.drawable.troubleshooting);
        messageView1.setText(msg1);
        messageView2.setText(msg2);
        messageViewArab1.setText(msgAr1);
        messageViewArab2.setText(msgAr2);
        ApplyFont();
    }

    /**
     * Same layout as ShowErrorScreen, but with the invalid-ticket image, for statuses 1704 and
     * 1705.
     */
    private void ShowInvalideScreen(String msg1, String msg2, String msgAr1, String msgAr2) {
        imageView.setImageResource(R.drawable.invalid_ticket);
        messageView1.setText(msg1);
        messageView2.setText(msg2);
        messageViewArab1.setText(msgAr1);
        messageViewArab2.setText(msgAr2);
        ApplyFont();
    }

    /**
     * Used when no scan response was received. It fills the four texts from string resources
     * instead of server messages.
     */
    private void ShowError() {
        imageView.setImageResource(R.drawable.troubleshooting);
        messageView1.setText(getActivity().getResources().getString(R.string.indisponible));
        messageView2.setText(getActivity().getResources().getString(R.string.indisponible_short));
        messageViewArab1.setText(getActivity().getResources().getString(R.string.indisponible_arab));
        messageViewArab2.setText(getActivity().getResources().getString(R.string.indisponible_short_arab));
        ApplyFont();
    }

    /**
     * Loads both typefaces from assets on every call. Arabic texts, the scan prompts and the send
     * button get the Arabic font, while French texts, the amount and all inputs get the Latin bold
     * font.
     */
    private void ApplyFont() {
        Typeface ar = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muna.ttf");
        Typeface fr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");

        messageViewArab1.setTypeface(ar);
        messageViewArab2.setTypeface(ar);
        messageView1.setTypeface(fr);
        messageView2.setTypeface(fr);
        amountText.setTypeface(fr);
        scanMsgAR1.setTypeface(ar);
        scanMsg1.setTypeface(ar);
        scanMsg2.setTypeface(ar);
        gainTv.setTypeface(fr);
        gainView.setTypeface(ar);
        tombolaName.setTypeface(fr);
        tombolaphone.setTypeface(fr);
        tombolacin.setTypeface(fr);
        ticketTxt.setTypeface(fr);
        ticketDate.setTypeface(fr);
        ticketLabelFR.setTypeface(fr);
        ticketLabelAR.setTypeface(ar);
        formTxt.setTypeface(ar);
        whatsappBtn.setTypeface(ar);

        mEditText1.setTypeface(fr);
        mEditText2.setTypeface(fr);
        mEditText3.setTypeface(fr);
        mEditText4.setTypeface(fr);
    }

    /**
     * Non-cancelable, so the user must press the single button to close it before fixing the form.
     */
    private void ShowInfoDialog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Opens the messaging app's store page through the market: scheme. This needs an installed app
     * that handles that scheme.
     */
    public DialogInterface.OnClickListener getWhatsAppListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                startActivity(browserIntent);
            }
        };
    }

    /**
     * Builds the claim request URL by joining twelve parts in order: a fixed base, a key from
     * ServerUtils, then each Constants parameter name followed by its value. Only the name is
     * URL-encoded, so "A B" becomes "A+B". If the encoding is unsupported, the name stays empty.
     */
    private String ConstructUrlScan(String externalInfo) {
        String name = "";
        String phone = "";
        String cin = "";
        SharedPreferences sorecFForm = getActivity().getSharedPreferences("sorec_preference", Context.MODE_PRIVATE);
        try {
            name = URLEncoder.encode(sorecFForm.getString("name", ""), "UTF-8");
            cin = sorecFForm.getString("cin", "");
            phone = sorecFForm.getString("phone", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format("%s%s%s%s%s%s%s%s%s%s%s%s", "https://proxyapk.example:8888/qrscanne/bettingService/saveNewClient?externalInfo=", serverUtils.constractQRKey(), Constants.URL_QRCODE_REST, externalInfo, Constants.URL_QRCODE_NAME, name, Constants.URL_QRCODE_PHONE, phone, Constants.URL_QRCODE_CIN, cin, Constants.URL_QRCODE_NTICKET, qrTicketNumber);
    }

    /**
     * Receives the raw text from TicketTask, which is null if the request threw. Status 1700 opens
     * the camera activity and then dismisses this dialog without calling the host callback. Any
     * other status, and null or empty text, shows the error dialog, while malformed JSON shows
     * nothing.
     */
    private void ParseServerResponse(String data) {
        try {
            if (data != null && !data.isEmpty()) {
                Log.v("QRResponse data", data);
                JSONObject rootObject = new JSONObject(data);
                int status = rootObject.getInt("status");
                Log.v("QRResponse data", "" + status);
                if (status == 1700) {
                    Intent returnIntent = new Intent(getActivity(), XCameraActivity.class);
                    startActivity(returnIntent);
                    Fragment prev = getFragmentManager().findFragmentByTag("sorec://dialog_win_checker");
                    if (prev != null) {
                        ((DialogFragment)prev).dismiss();
                    }
                } else {
                    showErrorDialog();
                }
            } else {
                showErrorDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the framework AlertDialog instead of the AppCompat one used elsewhere. It cannot be
     * cancelled by tapping outside.
     */
    private void showErrorDialog() {
        new android.app.AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getActivity().getResources().getString(R.string.app_name))
                .setMessage(getActivity().getResources().getString(R.string.data_error))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Runs the claim request off the main thread. The result type is Void, so the response is
     * passed from doInBackground to onPostExecute through the QRResponse field.
     */
    private class TicketTask extends AsyncTask<String, Void, Void> {

        String QRResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request starts, so the spinner is visible while
            // it runs.
            ticketBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... url) {
            try {
                // Only the first URL is used. If an IOException is thrown, QRResponse stays null,
                // and ParseServerResponse then shows the error dialog.
                QRResponse = serverUtils.getJsonData(url[0], getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Back on the main thread, the spinner is hidden before the response is handled.
            ticketBar.setVisibility(View.INVISIBLE);
            ParseServerResponse(QRResponse);
        }
    }
}
