/*
 * Shows the romanized lyrics held by the shared LyricsHolder instance in the txt_rom view of the
 * fragment_romanization layout.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.LyricsHolder;
import noviaprims.txt.R;

public class RomanizationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once each time the view is created, so the text shows what LyricsHolder held then,
        // until the view is built again.
        String romanization = String.valueOf(LyricsHolder.getInstance().romanization);
        View view = inflater.inflate(R.layout.fragment_romanization, container, false);
        TextView romanizationView = view.findViewById(R.id.txt_rom);
        romanizationView.setText(romanization);

        return view;
    }
}
