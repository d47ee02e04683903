// Stand-in for the maker's payment library's subscription explanation screen: a header with a
// back control and the subclass's getTexts() listed one per line, built in code.
package com.cysano.alipaycommon.acitivity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class SubscribeToIllustrate extends AppCompatActivity {

    /** Drawable for the back control; 0 for a plain text button. */
    public abstract int getBackBtnResId();

    /** Colour resource for the header bar; 0 keeps the default. */
    public abstract int getNavigationbarColor();

    public abstract String[] getTexts();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (getNavigationbarColor() != 0) {
            header.setBackgroundColor(ContextCompat.getColor(this, getNavigationbarColor()));
        }
        View back;
        if (getBackBtnResId() != 0) {
            ImageButton image = new ImageButton(this);
            image.setImageResource(getBackBtnResId());
            back = image;
        } else {
            Button button = new Button(this);
            button.setText("返回");
            back = button;
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header.addView(back);
        TextView title = new TextView(this);
        title.setText("订阅说明");
        title.setTextSize(18);
        title.setPadding(pad, 0, 0, 0);
        header.addView(title);
        root.addView(header);

        String[] texts = getTexts();
        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                TextView line = new TextView(this);
                line.setText((i + 1) + ". " + texts[i]);
                line.setPadding(pad, pad / 2, pad, pad / 2);
                root.addView(line);
            }
        }
        setContentView(root);
    }
}
