/*
 * Bottom menu for one picture color theme: create puts the theme into PreferenceUtils under a
 * fixed key, and createContentView reads it back. A tap on the one wired item dismisses the menu
 * and passes the theme to the host's applyTheme.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityTheme;

import dialog.BaseBottomDialog;
import app.theme3.PictureColorTheme;
import util.PreferenceUtils;

public class SkinMenuDialog extends BaseBottomDialog implements View.OnClickListener {

    private PictureColorTheme theme;

    public static SkinMenuDialog create(PictureColorTheme pictureColorTheme) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        PreferenceUtils.put("colorTheme", pictureColorTheme);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        theme = (PictureColorTheme) PreferenceUtils.get("colorTheme", true);
        View view = layoutInflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Any click dismisses; applyTheme runs only for that item with a loaded theme, and it
        // needs an ActivityTheme host.
        if (view.getId() == R.id.skin_delete && theme != null) {
            ((ActivityTheme) activity).applyTheme(theme);
        }
    }
}
