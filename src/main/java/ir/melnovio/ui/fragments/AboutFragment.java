/*
 * Builds the about screen: inflates its layout, wires a terms row that opens a web page through an
 * ACTION_VIEW intent and a support button that hands the host activity to AppUtils.callSupport,
 * then writes the installed version into a text view.
 */
package ir.melnovio.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melnovio.ui.AppUtils;
import ir.speedapp.user.R;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_speed, container, false);
        v.findViewById(R.id.termsAndConditionsInSpeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example"));
                startActivity(browserIntent);
            }
        });

        v.findViewById(R.id.contactToSupportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance().callSupport(getHostActivity());
            }
        });
        // Runs after both listeners are set, on the same inflated view, so the version label is
        // filled before the view is returned.
        showVersion(v);
        return v;
    }

    @Override
    public String getTitle() {
        return getString(R.string.about_speed);
    }

    protected void showVersion(View v) {
        // Fallback kept when the package lookup throws: a versionName of "2.3" becomes the label
        // "v2.3", while a failed lookup gives "v1.0".
        String version = "1.0";
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) v.findViewById(R.id.versionTextView)).setText("v" + version);
    }

}
