/*
 * Row view for the server list. The constructor inflates the row layout into this LinearLayout and
 * keeps the flag and title views, which setTvTitle and setIcon then fill.
 */
package co.velbera.goonvpn.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.velbera.goonvpn.R;

/**
 * One row of the server list: the server's flag and title.
 */
public class ServerListItem extends LinearLayout {

    private ImageView ivFlag;
    private TextView tvTitle;

    public ServerListItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_server_list_item, this);
        ivFlag = findViewById(R.id.ivFlag);
        tvTitle = findViewById(R.id.tvTitle);
    }

    public void setTvTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Finds the flag's drawable by name, as MainFragment does: "do" is named "dom", and an unknown
     * name shows "th".
     */
    public void setIcon(String src) {
        if ("do".equals(src)) {
            src = "dom";
        }
        // getIdentifier looks the name up at run time and returns 0 when nothing matches. For
        // example, "xx" yields 0 and the row shows R.drawable.th.
        int resourceValues = getResources().getIdentifier(src, "drawable", getContext().getPackageName());
        ivFlag.setImageResource(resourceValues == 0 ? R.drawable.th : resourceValues);
    }
}
