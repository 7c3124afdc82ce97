/*
 * Shows the newest version and what is new in it, downloads it, and hands the file to the package
 * installer. onCreate builds an UpdateRequest as the checker and registers this fragment as its
 * listener. onCreateView binds the views and then starts the check, so the callbacks write into
 * views that already exist. The download button starts the transfer. Progress and size callbacks
 * update one text line, and onDownloaded keeps the file and shows the install button. A forced
 * update hides the later button and turns back into a toast.
 */
package ir.melnovio.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ir.melnovio.location.AppUtils;
import ir.melnovio.location.UpdateChecker;
import ir.melnovio.location.UpdateRequest;
import ir.melnovio.model.UpdateModel;
import ir.speedapp.user.R;

/**
 * The new version and what is new in it; downloads it and offers the install. A forced update can't
 * be left.
 */
public class UpdateFragment extends BaseFragment implements UpdateChecker.UpdateListener {

    private UpdateChecker checker;
    /**
     * From the arguments; it decides whether the later button shows and whether back may leave.
     */
    private boolean forced;
    /**
     * Null until onDownloaded stores the downloaded file.
     */
    private File apk;
    private TextView versionText;
    private TextView whatIsNewText;
    private TextView progressText;
    private Button installButton;

    public static UpdateFragment newInstance(boolean forced) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        args.putBoolean("forced", forced);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forced = getArguments().getBoolean("forced");
        checker = new UpdateRequest(getContext());
        // The listener is set here, before checkForUpdate runs in onCreateView, so the check's
        // results come back to this fragment.
        checker.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        versionText = (TextView) view.findViewById(R.id.versionTextView);
        whatIsNewText = (TextView) view.findViewById(R.id.whatIsNewTextView);
        progressText = (TextView) view.findViewById(R.id.progressTextView);
        installButton = (Button) view.findViewById(R.id.installButton);
        view.findViewById(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checker.startDownload();
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checker.installUpdate(forced);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                startActivity(intent);
            }
        });
        View laterButton = view.findViewById(R.id.laterButton);
        // A forced update gives no way to put off installing.
        laterButton.setVisibility(forced ? View.GONE : View.VISIBLE);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs last, after every view is bound, since the callbacks set their text and visibility.
        checker.checkForUpdate();
        return view;
    }

    /**
     * Public and not an override; the later button calls it. When not forced, the download is
     * cancelled before the activity finishes.
     */
    public void onBackPressed() {
        if (forced) {
            Toast.makeText(getContext(), "برای ادامه، برنامه را به‌روز کنید", Toast.LENGTH_SHORT).show();
        } else {
            checker.cancelDownload();
            getActivity().finish();
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    private void show(UpdateModel info) {
        versionText.setText(AppUtils.toPersianDigits("نسخه " + info.getLastVersionName()));
        whatIsNewText.setText(info.getWhatIsNew());
    }

    @Override
    public void onUpdateAvailable(UpdateModel updateInfo) {
        show(updateInfo);
    }

    @Override
    public void onUpdateRequired(UpdateModel updateInfo) {
        show(updateInfo);
    }

    @Override
    public void onUpdateInfo(UpdateModel updateInfo) {
    }

    @Override
    public void onUpToDate() {
        versionText.setText("برنامه به‌روز است");
    }

    @Override
    public void onProgress(float progress) {
        // Treats progress as a fraction and truncates: 0.456 shows 45 percent in Persian digits.
        progressText.setText(AppUtils.formatPersianInt((int) (progress * 100)) + "٪");
    }

    @Override
    public void onTotalBytes(long totalBytes) {
        // Integer division to kilobytes: 1,536,000 bytes shows 1500 grouped, and anything under
        // 1024 bytes shows 0.
        progressText.setText(AppUtils.groupDigits((int) (totalBytes / 1024)) + " KB");
    }

    @Override
    public void onDownloaded(File downloadedFile) {
        apk = downloadedFile;
        progressText.setText("دانلود کامل شد");
        installButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the install button whatever the arguments are.
     */
    @Override
    public void onReadyToInstall(UpdateModel updateInfo, boolean isUpdateNeeded, float progress) {
        installButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int operation, boolean isUpdateNeeded) {
        // The same retry text is shown for every operation.
        progressText.setText(getString(R.string.retry_later));
    }
}
