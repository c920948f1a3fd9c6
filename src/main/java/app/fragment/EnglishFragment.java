/*
 * Shows the English lyrics held by the shared LyricsHolder instance in the txt_eng view of the
 * fragment_english layout.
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

public class EnglishFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once each time the view is created, so the text shows what LyricsHolder held then,
        // until the view is built again.
        String english = String.valueOf(LyricsHolder.getInstance().english);
        View view = inflater.inflate(R.layout.fragment_english, container, false);
        TextView englishView = view.findViewById(R.id.txt_eng);
        englishView.setText(english);

        return view;
    }
}
