/*
 * Builds the consent text from string resources with two clickable links, each opening its URL in
 * a web page screen, and hands each button press to the callback. The dialog neither dismisses
 * itself nor stores the choice; the static isAgreed and setAgreed read and write the flag without
 * an instance.
 */
package lib.sdk.user.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brilavio.tvproject.R;
import com.privevia.assemble.base.H5WebviewActivity;

import app.common.base.context.AppContext;

/**
 * The privacy consent asked for on first start: the text links to the user agreement and the
 * privacy policy pages; the choice is reported to the callback and, once agreed, kept in
 * preferences by the caller through setAgreed.
 */
public class PrivacyDialog extends Dialog {
    private static final String PREFS = "privacy";
    /**
     * Read with a default of false, so a fresh install counts as not agreed.
     */
    private static final String KEY_AGREED = "agreed";

    public interface Callback {
        void onAgree();

        void onDisagree();
    }

    private final String disagreeText;
    private final String agreementUrl;
    private final String privacyUrl;
    /**
     * Must not be null: both button listeners call it without a check.
     */
    private final Callback callback;

    public PrivacyDialog(Context context, String disagreeText, String agreementUrl, String privacyUrl, Callback callback) {
        super(context);
        this.disagreeText = disagreeText;
        this.agreementUrl = agreementUrl;
        this.privacyUrl = privacyUrl;
        this.callback = callback;
    }

    /**
     * Uses the application context, so the static flag methods work with no dialog open.
     */
    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAgreed() {
        return prefs().getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(boolean agreed) {
        prefs().edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects a window feature requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        TextView content = findViewById(R.id.tv_content);
        // The pieces go in order: opening text, agreement link, joining word, policy link, closing
        // text.
        SpannableStringBuilder text = new SpannableStringBuilder(getContext().getString(R.string.privacy_text_start));
        appendLink(text, R.string.privacy_agreement, agreementUrl);
        text.append(getContext().getString(R.string.privacy_and));
        appendLink(text, R.string.privacy_policy, privacyUrl);
        text.append(getContext().getString(R.string.privacy_text_end));
        content.setText(text);
        // Without LinkMovementMethod the TextView ignores taps on the ClickableSpans, and the
        // links do nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        Button disagree = findViewById(R.id.btn_disagree);
        // The disagree label comes from the caller and replaces whatever the layout sets.
        disagree.setText(disagreeText);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDisagree();
            }
        });
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; the callback decides whether to dismiss it and call
                // setAgreed.
                callback.onAgree();
            }
        });
    }

    private void appendLink(SpannableStringBuilder text, int titleRes, final String url) {
        // The start is taken before appending, so the span covers exactly the title: with 20
        // characters already present and a 6-character title, it spans 20 to 26.
        int start = text.length();
        text.append(getContext().getString(titleRes));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the link, such as the joining word,
        // out of the clickable span.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                H5WebviewActivity.start(getContext(), url);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
