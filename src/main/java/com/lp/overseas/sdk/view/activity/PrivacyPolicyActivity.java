/*
 * Shows the privacy_policy.txt asset one page at a time, with arrows to page back and forth and a
 * button that closes the screen. onCreate reads the asset and splits it into lines, but the page
 * size needs the laid-out text view, so onWindowFocusChanged computes linesPerPage and calls
 * turnPage(false) to draw a page. startLine and endLine hold the current window over lines and are
 * changed only by turnPage.
 */
package com.lp.overseas.sdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicyActivity extends Activity {
    private Button enterButton;
    private TextView policyText;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private String[] lines;
    private int linesPerPage;
    private int startLine;
    private int endLine;

    private void turnPage(boolean isNext) {
        if (isNext) {
            if (endLine >= lines.length - 1)
                return;

            if (startLine >= lines.length - 1)
                return;

            startLine = endLine;
            endLine = startLine + linesPerPage;
        } else {
            // Back clamps at index 0 and always ends linesPerPage past the start, so going back
            // from the first page redraws it.
            startLine = Math.max(startLine - linesPerPage, 0);
            endLine = Math.max(startLine + linesPerPage, linesPerPage);
        }

        StringBuilder displayText = new StringBuilder();
        for (int i = startLine; i <= endLine; i++) {
            if (i <= lines.length - 1) {
                displayText.append(lines[i]);
                if (i < endLine) {
                    displayText.append(System.lineSeparator());
                }
            }
        }

        String text = displayText.toString();
        policyText.setText(text);
    }

    private void bindViews() {
        enterButton = findViewById(getViewId("ald_privacy_policy_enter"));
        policyText = findViewById(getViewId("ald_privacy_policy_txt"));
        leftArrow = findViewById(getViewId("ald_privacy_policy_left_arrow"));
        rightArrow = findViewById(getViewId("ald_privacy_policy_right_arrow"));

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPage(false);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPage(true);
            }
        });
    }

    private int getViewId(String id) {
        return ResourceUtil.getResId(this, "id", id);
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it with the platform
     * default charset; any IOException yields an empty string.
     */
    private String readPolicyText() {
        InputStream stream = null;
        try {
            stream = getApplicationContext().getResources().getAssets().open("privacy_policy.txt");
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);

            return new String(bytes);
        } catch (IOException exp) {
            exp.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the return and the error path.
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException exp) {
                exp.printStackTrace();
            }
        }

        return "";
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResId(this, "layout", "ald_privacy_policy"));

        bindViews();

        String text = readPolicyText();
        String regex = "\\r?\\n";
        // The optional carriage return lets both LF and CRLF line endings split into the same
        // lines.
        lines = text.split(regex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Integer division gives how many lines fit, e.g. height 600 and line height 40 give 15;
        // the ceil calls leave that whole number unchanged. Each focus change recomputes it and
        // turns one page back.
        int lineCount = policyText.getHeight() / policyText.getLineHeight();
        linesPerPage = (int) Math.ceil(Double.valueOf(Math.ceil(lineCount)));
        turnPage(false);
    }
}
