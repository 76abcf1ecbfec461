// Stand-in for the Kernal camera and plate recognition fragment: there is no camera or engine here,
// so it shows a plain view and recognises nothing; only the torch and suspended states are kept.
package utills;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CameraFragment extends Fragment {
    private boolean mOpenFlash;
    private boolean suspended;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    public void setCameraFragmentResponse(CameraFragmentResponse response) {
    }

    public void setRecogModle(boolean model, boolean type) {
    }

    public void setRecogsuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void setFlash() {
        mOpenFlash = !mOpenFlash;
    }

    public boolean isOpenFlash() {
        return mOpenFlash;
    }

    public void closeDriver() {
        mOpenFlash = false;
    }

    public interface CameraFragmentResponse {
        void SendfeedbackData(byte[] data);

        void getResult(String[] result, Bitmap bitmap);

        void setAreas(int[] areas);

        boolean Rotate_left();

        boolean Rotate_top();

        boolean Rotate_right();

        boolean Rotate_bottom();
    }
}
