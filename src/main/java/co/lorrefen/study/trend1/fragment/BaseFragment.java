/*
 * Base fragment that caches the host activity as context when created, logs the concrete subclass
 * name, and shows short toasts.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses read this field, so it is null until onCreate has run.
        context = getActivity();

        dump();
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void dump() {
        Log.e("TAG", "dump()=>" + getClass().getSimpleName());
    }
}
