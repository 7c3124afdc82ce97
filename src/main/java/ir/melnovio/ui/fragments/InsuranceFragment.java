/*
 * Collects goods to insure, together with an owner name and national id, and stores them on the
 * session cart. The add row opens InsuranceInputFragment, and each submitted item goes into the
 * adapter. Each add or removal recomputes the total of item values. The OK button checks the
 * adapter's row count, the name and the national id, in that order. It then writes all three into
 * the cart and takes two back steps. CompleteOperationsFragment clears these cart fields once an
 * order is created.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.AppSession;
import ir.melnovio.model.Item;
import ir.melnovio.model.Order2;
import ir.melnovio.ui.adapter.InsuranceAdapter;
import ir.speedapp.user.R;

public class InsuranceFragment extends BaseFragment {
    private InsuranceAdapter insuranceAdapter;
    RecyclerView goodsList;
    TextView sumPriceText;
    LinearLayout sumPriceView;

    private void setupAddButton(View view) {
        LinearLayout addButton = (LinearLayout) view.findViewById(R.id.add_stuff);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsuranceInputFragment popup = InsuranceInputFragment.showIn(getFragmentManager(), R.id.frame);
                // Each click sets a new listener on the popup returned by showIn.
                popup.setInsuranceListener(new InsuranceInputFragment.InsuranceListener() {

                    @Override
                    public void onSubmit(Item item) {
                        insuranceAdapter.addItem(item);
                        // Recomputes the total from every item: values 100000 and 250000 give
                        // 350000, shown as grouped digits. A total of 0 uses INVISIBLE, which
                        // keeps the row's space.
                        int sum = 0;
                        for (Item i : insuranceAdapter.getItems()) {
                            sum += i.getItemValue();
                        }
                        sumPriceView.setVisibility(sum > 0 ? View.VISIBLE : View.INVISIBLE);
                        sumPriceText.setText(AppUtils.groupDigits(sum));
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance, container, false);
        setupAddButton(view);
        Button button = (Button) view.findViewById(R.id.btnOK);
        goodsList = (RecyclerView) view.findViewById(R.id.goods_list);
        sumPriceText = (TextView) view.findViewById(R.id.sum_insurance_price);
        sumPriceView = (LinearLayout) view.findViewById(R.id.sum_insurance_price_view);
        // Stays hidden until the total is positive.
        sumPriceView.setVisibility(View.INVISIBLE);

        insuranceAdapter = new InsuranceAdapter(new InsuranceAdapter.InsuranceActionListener() {
            @Override
            public void onItemRemove(Item item) {
                insuranceAdapter.removeItem(item);
                // The same recomputation as on add, so the total follows removals.
                int sum = 0;
                for (Item i : insuranceAdapter.getItems()) {
                    sum += i.getItemValue();
                }
                sumPriceView.setVisibility(sum > 0 ? View.VISIBLE : View.INVISIBLE);
                sumPriceText.setText(AppUtils.groupDigits(sum));
            }

            @Override
            public void onItemEdit(Item item) {

            }
        });

        goodsList.setAdapter(insuranceAdapter);
        goodsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check to have two item at least.
                if (insuranceAdapter.getItemCount() < 2) {
                    Toast.makeText(getActivity(), "حداقل یک کالا وارد کنید", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The cart is changed in place; the name is written before the national id check,
                // so a missing id leaves the new name on the cart.
                Order2 request = AppSession.getInstance(getActivity()).getCart();
                if (insuranceAdapter.getName().isEmpty()) {
                    Toast.makeText(getActivity(), "پر کردن مشخصات الزامی است", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    request.setOwnerName(insuranceAdapter.getName());
                }
                if (insuranceAdapter.getNationalId().isEmpty()) {
                    Toast.makeText(getActivity(), "پر کردن مشخصات الزامی است", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    request.setNationalCode(insuranceAdapter.getNationalId());
                }

                // Items are stored only after both fields pass.
                request.setOrderItems(insuranceAdapter.getItems());
                // Runs the host's back action twice, taking two back steps.
                goBack();
                goBack();

            }
        });

        return view;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return getString(R.string.insurance_doc);
    }
}
