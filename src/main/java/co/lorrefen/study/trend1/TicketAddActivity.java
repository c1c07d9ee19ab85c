/*
 * Lets the user file a support ticket: it loads the ticket categories from the server into a
 * spinner headed by a placeholder, checks that a category is chosen and a problem is described,
 * can attach a picked picture as Base64 PNG text, and posts it all. categoryLabels and
 * ticketCategoryList share one index, offset by one, so label i+1 is list item i. The submit check
 * treats a null categoryLabels as not ready. A successful post returns RESULT_OK to the caller and
 * closes the screen.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import co.lorrefen.study.trend1.details.TicketCategoryDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.AspectRatioImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketAddActivity extends MenuActivity {
    /**
     * Request code that callers pass when starting this screen for a result; TicketListActivity
     * matches on it to reload its list.
     */
    public static int ADD_TICKET_REQUEST_CODE = 5;
    private Spinner ticketCategorySpinner;
    private EditText ticketCategoryEditText;
    private EditText problemEditText;
    private ImageView imageSelectionButton;
    private AspectRatioImageView imageView;
    private Button submitButton;

    /**
     * Null until a picked picture decodes, and passed to addTicket as it is, so a ticket with no
     * picture sends null.
     */
    private String imageBase64;

    /**
     * Request code for the image picker, matched in onActivityResult to tell its result apart from
     * others.
     */
    private int SELECT_PICTURE = 17;

    /**
     * Categories in server order; entry i backs spinner label i+1 because label 0 is the
     * placeholder.
     */
    List<TicketCategoryDetail> ticketCategoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_ticket_add);
        setTitle("Add Ticket");
        showBackButton();

        ticketCategorySpinner = findViewById(R.id.ticketCategorySpinner);
        ticketCategoryEditText = findViewById(R.id.ticketCategoryEditText);
        problemEditText = findViewById(R.id.problemEditText);
        imageSelectionButton = findViewById(R.id.imageSelectionButton);
        imageView = findViewById(R.id.imageView);
        submitButton = findViewById(R.id.submitButton);

        // Hidden until "Others" is chosen; while hidden it still holds the chosen label, which
        // callAPI sends as the category text.
        ticketCategoryEditText.setVisibility(View.GONE);

        imageSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only when file permission is already held; otherwise this tap
                // only asks for the permission.
                if (hasFilePermission()) {
                    imageChooser();
                } else {
                    requestFilePermission();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 always holds the placeholder label added in getTicketCategory, so
                // choosing it blocks the submit, as does a tap before the labels have come.
                if (categoryLabels == null || categoryLabels[ticketCategorySpinner.getSelectedItemPosition()].equals("-- Choose Problem --")) {
                    showSnackBarToast(view, "Please choose your problem");
                    AnimationUtil.shakeView(context, ticketCategorySpinner);
                } else if (problemEditText.getText().toString().isEmpty()) {
                    showSnackBarToast(view, "Please describe your problem");
                    AnimationUtil.shakeView(context, problemEditText);
                } else {
                    callAPI();
                }
            }
        });


        // Runs asynchronously, so categoryLabels stays null until the response arrives.
        getTicketCategory();
    }

    /**
     * Fetches the categories, builds the labels with the placeholder first, and installs the
     * adapter and selection listener. Example: categories A, B and Others give labels
     * [placeholder, A, B, Others].
     */
    private void getTicketCategory() {
        new RunApi(this).post(new UserFunction().getTicketCategory(), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Gson gson = new Gson();
                    // A missing "ticketCategory" key throws before categoryLabels is set, so the
                    // spinner stays empty and the submit handler keeps refusing.
                    ticketCategoryList = gson.fromJson(jsonObject.getJSONArray("ticketCategory").toString(), new TypeToken<List<TicketCategoryDetail>>() {
                    }.getType());
                    categoryLabels = new String[ticketCategoryList.size() + 1];

                    categoryLabels[0] = "-- Choose Problem --";
                    for (int i = 0; i < ticketCategoryList.size(); i++) {
                        categoryLabels[i + 1] = ticketCategoryList.get(i).getCategoryName();
                    }

                    ArrayAdapter<CharSequence> categoryAdapter = new ArrayAdapter(TicketAddActivity.this, android.R.layout.simple_list_item_1, categoryLabels);
                    ticketCategorySpinner.setAdapter(categoryAdapter);
                    ticketCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // "Others" clears and shows the free-text field so the user types a
                            // category; any other label, the placeholder included, is copied into
                            // the hidden field, so callAPI always reads the category text from
                            // that one field.
                            if (categoryLabels[position].equals("Others")) {
                                ticketCategoryEditText.setVisibility(View.VISIBLE);
                                ticketCategoryEditText.setText("");
                            } else {
                                ticketCategoryEditText.setVisibility(View.GONE);
                                ticketCategoryEditText.setText(categoryLabels[position]);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Subtracts one from the spinner position to reach the matching list entry, e.g. position 2
     * selects entry 1; position 0 never gets here because the submit handler rejects it.
     */
    private void callAPI() {
        new RunApi(this).post(new UserFunction().addTicket(new AppManager(this).getUserId(), ticketCategoryList.get(ticketCategorySpinner.getSelectedItemPosition() - 1).getId(), ticketCategoryEditText.getText().toString(), problemEditText.getText().toString(), imageBase64), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                showToast("Successfully submitted your ticket.");
                Intent intent = new Intent();
                // RESULT_OK is what makes TicketListActivity fetch its tickets again.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Asks the system chooser for any image type with ACTION_GET_CONTENT; the pick comes back to
     * onActivityResult under SELECT_PICTURE.
     */
    void imageChooser() {

        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);

    }

    /**
     * Spinner labels.
     */
    String[] categoryLabels;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the preview and imageBase64 as they were.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                if (null != selectedImageUri) {
                    // Get the path from the Uri
                    imageView.setImageURI(selectedImageUri);
                    // Looks up a file path for the picked content, then decodes that file (or,
                    // where a document or cloud provider gives no readable path, the content
                    // itself) and re-encodes it so it can be sent as text.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The cursor may be null or lack the DATA column, and both leave picturePath
                    // null.
                    Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                    String picturePath = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            picturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    // If decoding by path gives no bitmap, the content stream of the Uri is
                    // decoded instead.
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                    if (bitmap == null) {
                        try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // If both decodes fail, imageBase64 keeps its earlier value even though the
                    // preview already shows the new pick.
                    if (bitmap == null) {
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                    byte[] byteArrayImage = baos.toByteArray();

                    // Base64.DEFAULT breaks the output into lines of 76 characters.
                    imageBase64 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                }
            }
        }
    }

}
