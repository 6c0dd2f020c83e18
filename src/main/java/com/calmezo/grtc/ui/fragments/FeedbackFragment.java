/*
 * Runs the feedback screen as an activity. Every label comes from GrtcApplication's current
 * language label map. The phone row checks that the device has a phone radio, asks for CALL_PHONE,
 * and then places a call. Send checks that a comment was written, opens an email chooser prefilled
 * with the name and comment, and finishes the activity. Each resume clears both text fields.
 */
package com.calmezo.grtc.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.ui.activities.BaseActivity;
import com.calmezo.grtc.utils.AppDialog;
import com.calmezo.grtc.utils.PermissionUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

public class FeedbackFragment extends BaseActivity {

    EditText etName;
    FontTextView tvComments;
    /**
     * Used only by the phone click, to check that the device can place calls.
     */
    private TelephonyManager telephonyManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_feedback);

        ((FontTextView) findViewById(R.id.title_TextView)).
                setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFeedback.toString()));

        // Must come after setContentView, because it looks up left_layout in the inflated layout.
        addBackButton();

        etName = (EditText) findViewById(R.id.etName);
        ((FontTextView) findViewById(R.id.tvName)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFeedbackName.toString()).toUpperCase());

        tvComments = (FontTextView) findViewById(R.id.tvComments);
        tvComments.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFeedbackComments.toString()).toUpperCase());

        ((FontTextView) findViewById(R.id.tvContact)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFeedbackContact.toString()) + ":");

        final EditText etComment = (EditText) findViewById(R.id.etComment);

        final TextView tvPhotoAttached = (TextView) findViewById(R.id.tvPhotoAttached);
        final FontTextView sendBtn = (FontTextView) findViewById(R.id.sendBtn);
        sendBtn.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kSend.toString()).toUpperCase());

        final FontTextView phoneNumber = (FontTextView) findViewById(R.id.phoneNumber);
        telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);

        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };
        etName.setOnFocusChangeListener(listener);
        etComment.setOnFocusChangeListener(listener);

        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a device with no phone radio (PHONE_TYPE_NONE), the tap does nothing.
                if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    // ACTION_CALL places the call without the dialer confirming it, so the intent
                    // is only started after the CALL_PHONE request below.
                    final Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "555-555-0100"));
                    PermissionUtils.request(getActivity(), R.string.no_phone_available, false, new PermissionUtils.PermissionsCallback() {
                        @Override
                        public void onResult(Boolean... results) {
                            // results[0] is read as the outcome for CALL_PHONE, the only
                            // permission requested; when it is denied, no call is made.
                            if (results[0]) {
                                startActivity(dialIntent);
                            }
                        }
                    }, Manifest.permission.CALL_PHONE);
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the comment is required: an empty comment shows a localized alert and sends
                // nothing, while an empty name is accepted.
                if (etComment.getText().length() == 0) {
                    AppDialog.INSTANCE.showDialog("Alert", getActivity(),
                            GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kEnterComments.toString()));
                } else {

                    String mailMessage = "Name: " + etName.getText() + "\nComments: " + etComment.getText() + "\n\nTransit Android Mobile App \n More info at http://www.transit.example";

                    String to = "feedback@transit.example";
                    Intent emailIntent = new
                            Intent(Intent.ACTION_SENDTO);
                    // The mailto: selector makes only email apps resolve the ACTION_SEND intent,
                    // which carries the recipient, subject and body as extras.
                    emailIntent.setData(Uri.parse("mailto:"));
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new
                            String[]{to});
                    email.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Transit Mobile App");
                    email.putExtra(Intent.EXTRA_TEXT, mailMessage);
                    email.setSelector(emailIntent);
                    startActivity(Intent.createChooser(email, "Send email..."));

                    // Finishing right after the chooser opens means the user does not return to
                    // this form after sending.
                    FeedbackFragment.this.finish();
                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

    }

    public void addBackButton() {
        // Converts 12 dp to pixels for the padding on all four sides.
        int p = Utils.dpToPixel(12);
        ImageView button = new ImageView(this);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setImageResource(R.drawable.btn_back);
        int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
        // Resolves the theme's borderless ripple. If the attribute is not set, getResourceId
        // returns 0, and setBackgroundResource(0) leaves the button with no background.
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        int backgroundResourceId = typedArray.getResourceId(0, 0);
        button.setBackgroundResource(backgroundResourceId);
        // Returns the TypedArray to the system once its one value has been read.
        typedArray.recycle();
        button.setPadding(p, p, p, p);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing, so it is not left open over the previous
                // screen.
                Utils.hideSoftKeyboard(v);
                FeedbackFragment.this.finish();
            }
        });
        LinearLayout layout = (LinearLayout) findViewById(R.id.left_layout);
        layout.addView(button, button.getLayoutParams());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("XXXXXXXXXXXXXXXXXXX : " + requestCode);
        if (requestCode == 800) {
            System.out.println("XXXXXXXXXXXXXXXXXXX");
        }
    }

    @Override
    public void onResume() {
        System.out.println("XXXXXXXXXXXXXXXXXXX : onResume");
        super.onResume();
        // Runs on every resume, including a return from the dialer, so the typed name and comment
        // are cleared each time.
        etName.setText("");
        ((EditText) findViewById(R.id.etComment)).setText("");
    }


}
