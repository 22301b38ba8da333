/*
 * Shows a form for naming and describing a map position in one of three modes, chosen by an
 * integer intent extra, then either stores the entry in the default shared preferences or only
 * displays the stored one. onCreate reads the mode and coordinates, and initAttributes sets the
 * title, label, field contents and colours for that mode and wires the listeners. Tapping the
 * validation text or icon calls quit, which acts by mode and returns to MainActivity. Touches
 * anywhere else go to a gesture detector built over the background, the preferences, the action
 * bar and both field backgrounds.
 */
package fr.dalvonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fr.dalvonia.R;
import fr.dalvonia.utils.GestureListener;

public class WriteOrReadFavorisActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * onCreate maps the extra ACTIVITY_TYPE to these values in declaration order: 0, 1 and 2.
     */
    public enum Type{
        WRITE_CURRENT_LOCATION,
        WRITE_NEW_FAVORIS,
        READ_CURRENT_LOCATION
    }

    EditText  nameEditText;
    EditText  descriptionEditText;
    TextView  textValidation;
    TextView  iconValidation;
    private View                fond;
    private GestureDetector     gestureDetector;
    /**
     * Set once in onCreate; initAttributes and quit both branch on it.
     */
    private Type        type;
    private SharedPreferences prefs;
    /**
     * Taken from the intent extras and written to preferences as float, so precision is narrowed
     * on save.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_read_write_favoris);

        // With readAgain set to true, the defaults from the prefs XML are applied on every
        // creation, but keys that already have values keep them.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle b = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, which selects WRITE_CURRENT_LOCATION;
        // the missing coordinates likewise read as 0.0.
        int value = b.getInt("ACTIVITY_TYPE");
        latitude = b.getDouble("LATITUDE");
        longitude = b.getDouble("LONGITUDE");

        switch (value){
            case 0:
                type = Type.WRITE_CURRENT_LOCATION;
                break;
            case 1:
                type = Type.WRITE_NEW_FAVORIS;
                break;
            case 2:
                type =Type.READ_CURRENT_LOCATION;
                break;
        }

        initAttributes();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void initAttributes(){
        fond                = findViewById(R.id.activity_read_write_main_layout_background);
        textValidation      = (TextView) findViewById(R.id.activity_read_write_textView_validation);
        iconValidation      = (TextView) findViewById(R.id.activity_read_write_button_validation);
        nameEditText = (EditText) findViewById(R.id.activity_read_write_name_edit_text);
        descriptionEditText = (EditText) findViewById(R.id.activity_read_write_position_description_edit_text);

        switch (type){
            case WRITE_CURRENT_LOCATION:
                getActionBar().setTitle(R.string.activity_read_write_title_save_current_location);
                textValidation.setText(R.string.activity_infos_enregistrer_position);

                changeBackgroundColor(false);
                break;
            case WRITE_NEW_FAVORIS:
                getActionBar().setTitle(R.string.activity_read_write_title_add_bookmark);
                textValidation.setText(R.string.activity_infos_enregistrer_position);

                changeBackgroundColor(false);
                break;
            case READ_CURRENT_LOCATION:
                getActionBar().setTitle(R.string.activity_read_write_title_current_location);
                textValidation.setText(android.R.string.ok);

                // Read mode shows the single position stored by quit in WRITE_CURRENT_LOCATION, or
                // empty text if none was saved. The fields are disabled and not focusable, so they
                // are read-only.
                nameEditText.setText(prefs.getString("savedPositionName", ""));nameEditText.setEnabled(false);
                descriptionEditText.setText(prefs.getString("savedPositionDescription", ""));descriptionEditText.setEnabled(false);

                nameEditText.setFocusable(false);
                descriptionEditText.setFocusable(false);


                changeBackgroundColor(true);
                break;
        }

        // Each validation view gets both listeners; onTouch returns false for them, so the click
        // still reaches onClick after the colour feedback.
        textValidation.setOnClickListener(this);
        textValidation.setOnTouchListener(this);

        iconValidation.setOnClickListener(this);
        iconValidation.setOnTouchListener(this);

        // Touches on the background and the scroll view fall through to the gesture detector in
        // onTouch.
        fond.setOnTouchListener(this);
        findViewById(R.id.activity_read_write_scrollView).setOnTouchListener(this);

        // Built last because it needs the views looked up above. Like changeBackgroundColor, it
        // casts both field backgrounds to GradientDrawable.
        gestureDetector     = new GestureDetector( this, new GestureListener(fond, prefs, getActionBar(), (GradientDrawable)nameEditText.getBackground(), (GradientDrawable)descriptionEditText.getBackground()));
    }

    public void quit(){
        Intent intent = new Intent(this, MainActivity.class);
        switch (type){
            case WRITE_CURRENT_LOCATION:
                // Overwrites the one saved position rather than adding a bookmark. commit writes
                // synchronously, so MainActivity sees the new values when it starts.
                SharedPreferences.Editor edit = prefs.edit();

                edit.putString("savedPositionName", nameEditText.getText().toString());
                edit.putString("savedPositionDescription", descriptionEditText.getText().toString());
                edit.putFloat("savedPositionLat",(float) latitude);
                edit.putFloat("savedPositionLong",(float) longitude);

                edit.commit();
                startActivity(intent);
                break;
            case WRITE_NEW_FAVORIS:
                // Starts no activity itself; only saveFavoris navigates, so rejected input leaves
                // the user on this screen with a toast.
                verifierSaisieFavoris();
                break;
            case READ_CURRENT_LOCATION:
                startActivity(intent);
                break;
        }
    }

    private void verifierSaisieFavoris(){
        // Only spaces are stripped here, to reject blank names. The length limits (2 to 20) apply
        // to the raw text. For example, "   " has length 3 and passes the length check, but nom is
        // empty, so it is rejected.
        String nom = nameEditText.getText().toString().replace(" ","");

        if(nameEditText.length() > 20 || nameEditText.length() < 2 || nom.isEmpty()){
            Toast.makeText(this, R.string.activity_main_dialog_add_favoris_saisie_incorrecte, Toast.LENGTH_SHORT).show();
        } else if (FavorisActivity.isFavorisExistant(prefs, nameEditText.getText().toString().replace('\n',' '))) {
            Toast.makeText(this, R.string.activity_main_dialog_add_favoris_deja_existant, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, R.string.activity_main_dialog_add_favoris_saved, Toast.LENGTH_SHORT).show();
            saveFavoris();
        }
    }

    private void saveFavoris(){
        // Both counters are stored as strings. nbFavorisMax is the suffix used for the new entry's
        // keys, and nbFavoris is the count. For example, with "3" and "2", the entry is written
        // under suffix 3 and the counters become "4" and "3".
        int nbFavorisMax = Integer.parseInt(prefs.getString("nbFavorisMax", "0"));
        int nbFavoris    = Integer.parseInt(prefs.getString("nbFavoris", "0"));
        SharedPreferences.Editor editor = prefs.edit();

        // Sauvegarde du nom
        editor.putString("favoris_name_" + nbFavorisMax, nameEditText.getText().toString().replace('\n',' '));              // remplacement des retours-ligne

        // Sauvegarde de la description et des coordonnees
        editor.putString("favoris_description_" + nbFavorisMax, descriptionEditText.getText().toString());
        editor.putFloat( "favoris_lat_" + nbFavorisMax, (float)latitude);
        editor.putFloat( "favoris_lgn_" + nbFavorisMax, (float)longitude);

        // Pre-increment, so the stored value is the updated number.
        editor.putString("nbFavoris", (++nbFavoris)+""); // Increment nb favoris
        editor.putString("nbFavorisMax", (++nbFavorisMax)+""); // Increment max element
        // Committed before MainActivity starts so it reads the new bookmark and counters.
        editor.commit();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }

    /**
     * Changer couleur de fond
     * @param readType  true pour le mode lecture (couleur primaire), false sinon (couleur secondaire)
     */
    private void changeBackgroundColor(boolean readType){
        // The background always uses the primary colour. The fields use the primary colour in read
        // mode and the secondary colour otherwise. Color.parseColor throws
        // IllegalArgumentException if a stored string is not a valid colour.
        fond.setBackgroundColor( Color.parseColor( getPrimaryColor() ) );
        String couleurDestination = readType ? getPrimaryColor() : getSecondaryColor();
        ((GradientDrawable) nameEditText.getBackground()).setColor( Color.parseColor(couleurDestination) );
        ((GradientDrawable) descriptionEditText.getBackground()).setColor(Color.parseColor(couleurDestination));


        // Si SDK au moins approprie
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ){
            // The action bar is tinted only from API 18 (JELLY_BEAN_MR2) upward.
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getPrimaryColor())));
        }
    }

    /**
     * Couleur primaire
     * @return  {@link String} contenant le code de la couleur
     */
    private String getPrimaryColor(){
        // Recuperer la preference
        return prefs.getString("primary_color_bg_activity", "#16a085");
    }

    /**
     * Couleur secondaire
     * @return  {@link String} contenant le code de la couleur
     */
    private String getSecondaryColor(){
        // Recuperer la preference
        return prefs.getString("secondary_color_bg_activity", "#16a085");
    }

    @Override
    public void onClick(View v){
        // The icon and its label act as one validation button.
        if(v.getId() == R.id.activity_read_write_button_validation || v.getId() == R.id.activity_read_write_textView_validation){
            quit();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Si on clique sur la validation ou sur son libelle
        if(v.getId() == R.id.activity_read_write_button_validation || v.getId() == R.id.activity_read_write_textView_validation){
            // Changer la couleur du texte
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // Dark grey while pressed. Any other action, such as move, up or cancel, restores
                // white.
                textValidation.setTextColor(Color.DKGRAY);
                iconValidation.setTextColor(Color.DKGRAY);
            } else{
                textValidation.setTextColor(Color.WHITE);
                iconValidation.setTextColor(Color.WHITE);
            }
            return false;
        } else{ // sinon, transmettre au detecteur de gestes
            // The detector's result decides whether the touch is consumed.
            return gestureDetector.onTouchEvent(event);
        }
    }
}
