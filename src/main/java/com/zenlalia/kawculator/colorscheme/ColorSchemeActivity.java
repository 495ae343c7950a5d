/*
 * Lets the user view and change fourteen shared colors kept in static fields of Building: two land
 * colors, seven tier colors (castle plus tiers one to six) and five level colors. Each row shows a
 * swatch made by tinting one drawable. Tapping a row hands that slot's current color to
 * CustomColorActivity through its static red, green and blue fields, then starts it for a result
 * with a request code unique to the slot. When an OK result comes back, onActivityResult writes
 * the chosen color into the matching Building slot, redraws every swatch and saves the palette.
 * Leaving through back, up or Done rebuilds the building bitmaps on a worker thread behind a
 * progress dialog before the activity finishes.
 */
package com.zenlalia.kawculator.colorscheme;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlalia.kawculator.Building;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.ImageManager;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.customcolor.CustomColorActivity;

public class ColorSchemeActivity extends Activity
{
    /**
     * Request codes, one per editable color slot. onActivityResult switches on them to find which
     * slot a returned color belongs to, so every value must differ from the others and from any
     * other request this activity starts.
     */
    public static final int REQUEST_COLOR_LAND_UNEXPLORED = 84578654;
    public static final int REQUEST_COLOR_LAND_EXPLORED = 84578655;

    /**
     * CASTLE maps to tierColor[0], and TIER_1 to TIER_6 map to tierColor[1] to tierColor[6], so a
     * tier number equals its array index.
     */
    public static final int REQUEST_COLOR_CASTLE = 84578656;
    public static final int REQUEST_COLOR_TIER_1 = 84578657;
    public static final int REQUEST_COLOR_TIER_2 = 84578658;
    public static final int REQUEST_COLOR_TIER_3 = 84578659;
    public static final int REQUEST_COLOR_TIER_4 = 84578660;
    public static final int REQUEST_COLOR_TIER_5 = 84578661;
    public static final int REQUEST_COLOR_TIER_6 = 84578662;

    /**
     * LEVEL_1 to LEVEL_5 map to levelColor[1] to levelColor[5]. levelColor[0] is never edited
     * here; it only serves as the fallback color in onActivityResult.
     */
    public static final int REQUEST_COLOR_LEVEL_1 = 84578663;
    public static final int REQUEST_COLOR_LEVEL_2 = 84578664;
    public static final int REQUEST_COLOR_LEVEL_3 = 84578665;
    public static final int REQUEST_COLOR_LEVEL_4 = 84578666;
    public static final int REQUEST_COLOR_LEVEL_5 = 84578667;


    /**
     * Swatch views in display order: 0 and 1 are the land colors, 2 to 8 show tierColor[0] to
     * tierColor[6], and 9 to 13 show levelColor[1] to levelColor[5]. onCreate fills every entry
     * before setColorImages reads them.
     */
    private ImageView[] colorImageView = new ImageView[14];

    /**
     * Splits the packed color into channels for the picker's static fields, and alpha is dropped.
     * For example, 0xFF336699 gives red 51, green 102 and blue 153. Each click listener calls this
     * before starting the picker, so the fields hold the clicked slot's color when that activity
     * opens.
     */
    private void setColorInCustomColorActivity(int color)
    {
        CustomColorActivity.red = Color.red(color);
        CustomColorActivity.green = Color.green(color);
        CustomColorActivity.blue = Color.blue(color);
    }

    /**
     * Rebuilds every swatch from the current Building colors by tinting the same color_element
     * drawable, so one call covers any single edit or a full reset. For example, entry 9 is tinted
     * with levelColor[1], the level-one color. A new bitmap is requested for each of the fourteen
     * views on every call.
     */
    private void setColorImages()
    {
        Resources res = getResources();
        colorImageView[0].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.COLOR_LAND_UNEXPLORED));
        colorImageView[1].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.COLOR_LAND_EXPLORED));
        colorImageView[2].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.tierColor[0]));
        colorImageView[3].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.tierColor[1]));
        colorImageView[4].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.tierColor[2]));
        colorImageView[5].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.tierColor[3]));
        colorImageView[6].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.tierColor[4]));
        colorImageView[7].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.tierColor[5]));
        colorImageView[8].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.tierColor[6]));
        colorImageView[9].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.levelColor[1]));
        colorImageView[10].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.levelColor[2]));
        colorImageView[11].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.levelColor[3]));
        colorImageView[12].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.levelColor[4]));
        colorImageView[13].setImageBitmap(ImageManager.get_colored_mask(res,R.drawable.color_element, Building.levelColor[5]));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_scheme);
        setTitle(R.string.color_scheme);

        ActionBar actionBar = getActionBar();
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which is handled the
        // same way as Done.
        actionBar.setDisplayHomeAsUpEnabled(true);

        colorImageView[0] = (ImageView) findViewById(R.id.unexploredLandImage);
        colorImageView[1] = (ImageView) findViewById(R.id.exploredLandImage);

        colorImageView[2] = (ImageView) findViewById(R.id.castleImage);
        colorImageView[3] = (ImageView) findViewById(R.id.tierOneImage);
        colorImageView[4] = (ImageView) findViewById(R.id.tierTwoImage);
        colorImageView[5] = (ImageView) findViewById(R.id.tierThreeImage);
        colorImageView[6] = (ImageView) findViewById(R.id.tierFourImage);
        colorImageView[7] = (ImageView) findViewById(R.id.tierFiveImage);
        colorImageView[8] = (ImageView) findViewById(R.id.tierSixImage);

        colorImageView[9] = (ImageView) findViewById(R.id.levelOneImage);
        colorImageView[10] = (ImageView) findViewById(R.id.levelTwoImage);
        colorImageView[11] = (ImageView) findViewById(R.id.levelThreeImage);
        colorImageView[12] = (ImageView) findViewById(R.id.levelFourImage);
        colorImageView[13] = (ImageView) findViewById(R.id.levelFiveImage);
        // Runs only after all fourteen views are found, because it writes to every array entry.
        setColorImages();

        // The whole row container takes the click, not just the swatch. Every listener below
        // follows one pattern: seed the picker with the slot's current color, then start it with
        // that slot's request code.
        RelativeLayout unexploredLand = (RelativeLayout) findViewById(R.id.unexploredLand);
        unexploredLand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Seeding has to happen before the launch, so the picker opens on this slot's
                // current color.
                setColorInCustomColorActivity(Building.COLOR_LAND_UNEXPLORED);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_LAND_UNEXPLORED);
            }
        });

        RelativeLayout exploredLand = (RelativeLayout) findViewById(R.id.exploredLand);
        exploredLand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.COLOR_LAND_EXPLORED);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_LAND_EXPLORED);
            }
        });

        RelativeLayout castleLand = (RelativeLayout) findViewById(R.id.castleLand);
        castleLand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The castle row edits tierColor[0] rather than a field of its own, so castle and
                // tier colors share one array.
                setColorInCustomColorActivity(Building.tierColor[0]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_CASTLE);
            }
        });

        RelativeLayout tierOne = (RelativeLayout) findViewById(R.id.tierOne);
        tierOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.tierColor[1]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_TIER_1);
            }
        });

        RelativeLayout tierTwo = (RelativeLayout) findViewById(R.id.tierTwo);
        tierTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.tierColor[2]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_TIER_2);
            }
        });

        RelativeLayout tierThree = (RelativeLayout) findViewById(R.id.tierThree);
        tierThree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.tierColor[3]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_TIER_3);
            }
        });

        RelativeLayout tierFour = (RelativeLayout) findViewById(R.id.tierFour);
        tierFour.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.tierColor[4]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_TIER_4);
            }
        });

        RelativeLayout tierFive = (RelativeLayout) findViewById(R.id.tierFive);
        tierFive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.tierColor[5]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_TIER_5);
            }
        });

        RelativeLayout tierSix = (RelativeLayout) findViewById(R.id.tierSix);
        tierSix.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.tierColor[6]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_TIER_6);
            }
        });

        RelativeLayout levelOne = (RelativeLayout) findViewById(R.id.levelOne);
        levelOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Level rows start at index 1 of levelColor, matching the numbering of their
                // request codes.
                setColorInCustomColorActivity(Building.levelColor[1]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_LEVEL_1);
            }
        });

        RelativeLayout levelTwo = (RelativeLayout) findViewById(R.id.levelTwo);
        levelTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.levelColor[2]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_LEVEL_2);
            }
        });

        RelativeLayout levelThree = (RelativeLayout) findViewById(R.id.levelThree);
        levelThree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.levelColor[3]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_LEVEL_3);
            }
        });

        RelativeLayout levelFour = (RelativeLayout) findViewById(R.id.levelFour);
        levelFour.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.levelColor[4]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_LEVEL_4);
            }
        });

        RelativeLayout levelFive = (RelativeLayout) findViewById(R.id.levelFive);
        levelFive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setColorInCustomColorActivity(Building.levelColor[5]);
                Intent mainIntent = new Intent(ColorSchemeActivity.this, CustomColorActivity.class);
                startActivityForResult(mainIntent, REQUEST_COLOR_LEVEL_5);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick leaves every color unchanged and skips both the redraw and the save.
        if (resultCode == RESULT_OK)
        {
            // If the result carries no selected_color extra, levelColor[0] is used, so the slot
            // takes on that color.
            int result = data.getIntExtra("selected_color", Building.levelColor[0]);

            // Maps the request code back to the slot that launched the picker. For example,
            // REQUEST_COLOR_TIER_3 writes the result to tierColor[3].
            switch (requestCode)
            {
                case REQUEST_COLOR_LAND_UNEXPLORED:
                    Building.COLOR_LAND_UNEXPLORED = result;
                    break;
                case REQUEST_COLOR_LAND_EXPLORED:
                    Building.COLOR_LAND_EXPLORED = result;
                    break;
                case REQUEST_COLOR_CASTLE:
                    Building.tierColor[0]= result;
                    break;
                case REQUEST_COLOR_TIER_1:
                    Building.tierColor[1]= result;
                    break;
                case REQUEST_COLOR_TIER_2:
                    Building.tierColor[2]= result;
                    break;
                case REQUEST_COLOR_TIER_3:
                    Building.tierColor[3]= result;
                    break;
                case REQUEST_COLOR_TIER_4:
                    Building.tierColor[4]= result;
                    break;
                case REQUEST_COLOR_TIER_5:
                    Building.tierColor[5]= result;
                    break;
                case REQUEST_COLOR_TIER_6:
                    Building.tierColor[6]= result;
                    break;
                case REQUEST_COLOR_LEVEL_1:
                    Building.levelColor[1]= result;
                    break;
                case REQUEST_COLOR_LEVEL_2:
                    Building.levelColor[2]= result;
                    break;
                case REQUEST_COLOR_LEVEL_3:
                    Building.levelColor[3]= result;
                    break;
                case REQUEST_COLOR_LEVEL_4:
                    Building.levelColor[4]= result;
                    break;
                case REQUEST_COLOR_LEVEL_5:
                    Building.levelColor[5]= result;
                    break;
                default:
                    // An unknown request code returns before the redraw and save, so results from
                    // other requests never rewrite the stored palette.
                    return;
            }
            // The redraw comes first so the swatch shows the new value right away. The palette is
            // then persisted with the application context. The building bitmaps themselves are
            // rebuilt only on exit.
            setColorImages();
            Building.saveColors(getApplicationContext());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.color_scheme_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back starts the bitmap rebuild and is consumed here, so the screen closes only when the
        // rebuild has finished.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            resetBitmapsAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Shows a modal progress dialog, then rebuilds the building bitmaps from the updated colors on
     * a new thread so the UI thread is not held during the work. The dialog is dismissed and the
     * activity finished only after the rebuild returns, so the new colors are applied before the
     * user leaves.
     */
    private void resetBitmapsAndExit()
    {
        // Declared final so the runnable below can dismiss it once the rebuild is done.
        final ProgressDialog progressDialog = ProgressDialog.show(this,"", "Please wait...");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Uses this activity's resources to regenerate the building images with the
                // current static colors.
                Configuration.resetBitmapsOfBuildings(getResources());
                progressDialog.dismiss();
                finish();
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up and Done both leave through the bitmap rebuild. Reset restores the default colors and
        // redraws the swatches at once, and the activity stays open.
        switch (item.getItemId())
        {
            case android.R.id.home:
            case R.id.done:
                resetBitmapsAndExit();
                break;
            case R.id.reset:
                // resetColors receives the application context, the same context used for saving,
                // so the reset colors can be stored the same way. The swatches are refreshed right
                // after so they show the restored values.
                Building.resetColors(getApplicationContext());
                setColorImages();
                break;
        }
        // Returns true for every item, including unmatched ones, so no item falls through to
        // default handling.
        return true;
    }
}
