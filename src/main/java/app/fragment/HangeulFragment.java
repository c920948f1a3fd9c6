/*
 * Shows the Hangeul lyrics held by the shared LyricsHolder instance in the txt_han view of the
 * fragment_hangeul layout.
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

public class HangeulFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once each time the view is created, so the text shows what LyricsHolder held then,
        // until the view is built again.
        String hangeul = String.valueOf(LyricsHolder.getInstance().hangeul);
        View view = inflater.inflate(R.layout.fragment_hangeul, container, false);
        TextView hangeulView = view.findViewById(R.id.txt_han);
        hangeulView.setText(hangeul);

        return view;
    }
}
