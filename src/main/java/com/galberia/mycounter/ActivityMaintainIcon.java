/*
 * Lets the user order icons in two lists, a visible list and a "more" list, and add, replace or
 * delete custom icons. The two RecyclerViews show listIconId1 and listIconId2, which update
 * rebuilds from the icon info Tool provides. Clicks from either adapter go to doClick, which
 * changes a list in place, stores both lists as one string with saveState, then calls update.
 * Custom images come from the cropper library through startActivityForResult; onActivityResult
 * scales, JPEG-compresses and stores them. The menu also sets the custom icon size, resets the
 * ordering and shows attribution.
 */
package com.galberia.mycounter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galberia.mycounter.dao.DaoDataAccess;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import tw.com.albert.publib.PubTool;

public class ActivityMaintainIcon extends AppCompatActivity
{
    private CardView cv1;
    private CardView cv2;
    private RecyclerView rv1;
    private RecyclerView rv2;
    private AdapterMaintainIcon adapter1;
    private AdapterMaintainIcon adapter2;
    private TextView tvMore;
    /**
     * Ids in the visible list, in display order. Adapters are only notified and never given a new
     * list, so both lists are cleared and refilled in place.
     */
    private List<Integer> listIconId1 = new ArrayList<>();
    private List<Integer> listIconId2 = new ArrayList<>();
    /**
     * Request codes for the cropper, so onActivityResult can tell a new custom icon (1) from a
     * replaced image (2).
     */
    private final static int REQ_ADD_CUST_IMG = 1;
    private final static int REQ_EDIT_CUST_IMG = 2;
    /**
     * Id of the custom icon whose image is being replaced. It is saved in the instance state
     * because the activity can be recreated while the cropper is open.
     */
    private int iconIdForEditCustom = -1;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_maintain_icon );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        cv1 = findViewById( R.id.maintain_icon_cv_1 );
        cv2 = findViewById( R.id.maintain_icon_cv_2 );
        rv1 = findViewById( R.id.maintain_icon_rv_1 );
        rv2 = findViewById( R.id.maintain_icon_rv_2 );
        tvMore = findViewById( R.id.maintain_icon_tv_more );

        // The boolean passed to doClick records which list the click came from: true for the
        // visible list, false for the "more" list.
        adapter1 = new AdapterMaintainIcon( this, listIconId1, true, ( position, iconId, action ) ->
        {
            doClick( true, position, iconId, action );
        } );
        rv1.setAdapter( adapter1 );
        rv1.setLayoutManager( new LinearLayoutManager( this ) );

        adapter2 = new AdapterMaintainIcon( this, listIconId2, false, ( position, iconId, action ) -> doClick( false, position, iconId, action ) );
        rv2.setAdapter( adapter2 );
        rv2.setLayoutManager( new LinearLayoutManager( this ) );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putInt( "iconIdForEditCustom", iconIdForEditCustom );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
        iconIdForEditCustom = savedInstanceState.getInt( "iconIdForEditCustom" );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            PubTool.setAD( this, 3f, findViewById( R.id.maintain_icon_fl_adView ), DataAccess.getNoAdDeadline( this ), true );
        } catch ( Exception e ) { PubTool.handleException( "SuperBear", e ); }

        // Runs on every resume, so the lists always reflect the stored state.
        update();
    }

    /**
     * Action codes: 1 and 2 move the item one slot up or down within its list; 3 and 4 append it
     * to the end of the visible or "more" list; 5 deletes a custom icon after confirmation; 6
     * opens the cropper to replace one. saveState must run before update, because update rebuilds
     * both lists from stored data and would otherwise discard the edit.
     */
    private void doClick( boolean isFromVisibleList, int index, int iconId, int action )
    {
        List<Integer> list = isFromVisibleList ? listIconId1 : listIconId2;
        if ( action == 1 )
        {
            // move up
            list.remove( index );
            // Example: with ids [7,3,5], moving 5 up from index 2 removes it, giving [7,3], and
            // reinserts it at index 1, giving [7,5,3].
            list.add( index - 1, iconId );
            saveState();
            update();
        }
        else if ( action == 2 )
        {
            // move down
            list.remove( index );
            list.add( index + 1, iconId );
            saveState();
            update();
        }
        else if ( action == 3 )
        {
            // move to the visible list
            list.remove( index );
            listIconId1.add( iconId );
            saveState();
            update();
            // Scrolling comes after update, so the appended row already exists in the adapter.
            rv1.scrollToPosition( listIconId1.size() - 1 );
        }
        else if ( action == 4 )
        {
            // move to the "more" list
            list.remove( index );
            listIconId2.add( iconId );
            saveState();
            update();
            rv2.scrollToPosition( listIconId2.size() - 1 );
        }
        else if ( action == 5 )
        {
            // delete custom icon
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( " " );
            builder.setIcon( R.drawable.publib_ic_delete_can );
            builder.setMessage( getString( R.string.really_delete ) + "？" );
            builder.setPositiveButton( R.string.ok, ( dialog, which ) ->
            {
                // list and index are captured when the dialog is built, so they are the positions
                // at the time the delete was tapped.
                list.remove( index );
                DaoDataAccess.deleteDaoCustomIcon( iconId );
                // If the deleted icon was the default counter icon, the default is cleared to Tool.default_icon.
                if ( iconId == DataAccess.getSettingCounterDefaultIcon( this ) ) DataAccess.setSettingCounterDefaultIcon( this, Tool.default_icon );
                Toast.makeText( this, R.string.done, Toast.LENGTH_SHORT ).show();
                saveState();
                update();
                Tool.refreshAllNotificationAnsyc( this );
            } );
            builder.setNegativeButton( R.string.cancel, null );
            builder.show();
        }
        else if ( action == 6 )
        {
            // replace custom icon image
            iconIdForEditCustom = iconId;
            // The 1:1 ratio keeps custom icons square; the result arrives in onActivityResult
            // under REQ_EDIT_CUST_IMG.
            startActivityForResult( CropImage.activity().setAspectRatio( 1, 1 ).setGuidelines( CropImageView.Guidelines.ON ).getIntent( this ), REQ_EDIT_CUST_IMG );
        }
    }

    /**
     * Writes both lists as one string of "iconId,visibleFlag,position;" records: the visible list
     * first with flag 1, then the "more" list with flag 0, with positions counted from 0 within
     * each list. Example: visible [7,5] and more [3] give "7,1,0;5,1,1;3,0,0;".
     */
    private void saveState()
    {
        StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < listIconId1.size(); i++ )
        {
            sb.append( listIconId1.get( i ) ).append( "," ).append( 1 ).append( "," ).append( i ).append( ";" );
        }
        for ( int i = 0; i < listIconId2.size(); i++ )
        {
            sb.append( listIconId2.get( i ) ).append( "," ).append( 0 ).append( "," ).append( i ).append( ";" );
        }
        DataAccess.putDbConfig_ICONS_OTHER_INFO( sb.toString() );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.maintain_icon, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {

            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_maintain_icon_add_custom:
                startActivityForResult( CropImage.activity().setAspectRatio( 1, 1 ).setGuidelines( CropImageView.Guidelines.ON ).getIntent( this ), REQ_ADD_CUST_IMG );
                return true;

            case R.id.menu_maintain_icon_custom_quality:
                AlertDialog.Builder builder = new AlertDialog.Builder( this );
                builder.setTitle( R.string.custom_icons_quality );
                // The checked item is the stored quality index, and the chosen index is what gets
                // stored. Indexes 2 and 3 (512 and 1024) need the getConfig_SF_DEADLINE time to be
                // in the future; otherwise a VIP notice is shown and nothing is saved.
                builder.setSingleChoiceItems( new String[]{ "128x128", "256x256", "512x512", "1024x1024" }, DataAccess.getConfig_CUST_ICON_QUALITY( this ), ( dialog, which ) ->
                {
                    if ( which > 1 && DataAccess.getConfig_SF_DEADLINE( this ) < System.currentTimeMillis() )
                    {
                        new AlertDialog.Builder( this ).setIcon( R.drawable.publib_ic_vip ).setTitle( "VIP" ).setMessage( R.string.this_operation_requires_vip_specific_features ).setPositiveButton( R.string.ok, null ).create().show();
                        dialog.dismiss();
                    }
                    else
                    {
                        DataAccess.setConfig_CUST_ICON_QUALITY( this, which );
                        update();
                        dialog.dismiss();
                        Toast.makeText( this, R.string.saved, Toast.LENGTH_SHORT ).show();
                    }
                } );
                builder.create().show();
                return true;

            case R.id.menu_maintain_icon_reset:
                AlertDialog.Builder builder_reset = new AlertDialog.Builder( this );
                builder_reset.setTitle( R.string.reset );
                builder_reset.setIcon( R.drawable.publib_ic_reset_1 );
                builder_reset.setMessage( getResources().getString( R.string.really_reset_your_images_will_not_be_deleted_ ) );
                builder_reset.setPositiveButton( R.string.ok, ( dialog, which ) ->
                {
                    // An empty info string clears the stored ordering, and quality goes back to
                    // index 0 (128x128); custom images in the database are left in place.
                    DataAccess.putDbConfig_ICONS_OTHER_INFO( "" );
                    DataAccess.setConfig_CUST_ICON_QUALITY( this, 0 );
                    update();
                    Toast.makeText( this, R.string.done, Toast.LENGTH_SHORT ).show();
                } );
                builder_reset.setNegativeButton( R.string.cancel, null );
                builder_reset.show();
                return true;

            case R.id.menu_maintain_icon_about:
                AlertDialog.Builder builder_about = new AlertDialog.Builder( this );
                builder_about.setIcon( R.drawable.publib_ic_help );
                builder_about.setTitle( R.string.about );
                TextView tv_about = new TextView( this );
                tv_about.setText( HtmlCompat.fromHtml( "Icons made by <a href=\"https://www.freepik.com/\" title=\"Freepik\">Freepik</a> from <a href=\"https://www.flaticon.com/\" title=\"Flaticon\">www.flaticon.com</a> is licensed by <a href=\"http://creativecommons.org/licenses/by/3.0/\" title=\"Creative Commons BY 3.0\" target=\"_blank\">CC 3.0 BY</a>", HtmlCompat.FROM_HTML_MODE_LEGACY ) );
                tv_about.setPadding( 20, 20, 20, 20 );
                tv_about.setTextSize( 16 );
                // Without LinkMovementMethod the links in the HTML would show but not respond to
                // taps.
                tv_about.setMovementMethod( LinkMovementMethod.getInstance() );
                tv_about.setClickable( true );
                builder_about.setView( tv_about );
                builder_about.setPositiveButton( R.string.ok, ( dialog, which ) -> dialog.dismiss() );
                builder_about.show();
                return true;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Rebuilds both lists from stored data, redraws both RecyclerViews, and hides the "more"
     * header and its card while that list is empty.
     */
    private void update()
    {
        updateListIconIdContent();
        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
        if ( listIconId2.size() > 0 )
        {
            tvMore.setVisibility( View.VISIBLE );
            cv2.setVisibility( View.VISIBLE );
        }
        else
        {
            tvMore.setVisibility( View.GONE );
            cv2.setVisibility( View.GONE );
        }
    }

    /**
     * Membership and order come from Tool's complete, sorted info list: entries with
     * isVisibleRegion go to the visible list and the rest go to the "more" list, keeping the
     * sorted order.
     */
    private void updateListIconIdContent()
    {
        List<IconOtherInfo> infoList = Tool.getCompleteIconOtherInfoList( this );
        Tool.sortIconOtherInfoList( infoList );
        listIconId1.clear();
        listIconId2.clear();
        for ( IconOtherInfo info : infoList )
        {
            if ( info.isVisibleRegion ) listIconId1.add( info.iconId );
            else listIconId2.add( info.iconId );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == REQ_ADD_CUST_IMG || requestCode == REQ_EDIT_CUST_IMG )
        {
            try
            {
                // The cropper result is read before the result code is checked, so both the
                // success branch and the error branch can use it.
                CropImage.ActivityResult result = CropImage.getActivityResult( data );
                // Only RESULT_OK and the cropper's error code are handled; any other result, such
                // as backing out of the cropper, does nothing.
                if ( resultCode == RESULT_OK )
                {
                    Uri resultUri = result.getUriContent();
                    Bitmap src = PubTool.decodeMyBitmap( this, resultUri );
                    // Each side is capped at getCustIconSaveMaxWH separately and never enlarged.
                    // Example: with a cap of 256, a 2000x2000 crop becomes 256x256, while a
                    // 100x100 crop stays 100x100.
                    Bitmap dst = Bitmap.createScaledBitmap( src, Math.min( src.getWidth(), Tool.getCustIconSaveMaxWH( this ) ), Math.min( src.getHeight(), Tool.getCustIconSaveMaxWH( this ) ), true );  
                    // The callback passed to myJpegCompress does nothing here; only the returned
                    // bytes are used.
                    byte[] data_ = PubTool.myJpegCompress( dst, info ->
                    {
                    } );
                    if ( requestCode == REQ_ADD_CUST_IMG )
                    {
                        DaoDataAccess.insertDaoCustomIcon( data_ );
                        rv1.scrollToPosition( 0 );  
                    }
                    else if ( requestCode == REQ_EDIT_CUST_IMG )
                    {
                        // Replaces the stored bytes for the id remembered when the cropper was
                        // opened, then refreshes notifications.
                        DaoDataAccess.updateDaoCustomIcon( iconIdForEditCustom, data_ );
                        Tool.refreshAllNotificationAnsyc( this );
                    }
                    update();
                    Toast.makeText( this, R.string.saved, Toast.LENGTH_SHORT ).show();
                    // Both bitmaps are recycled only after the compressed bytes are stored. The
                    // cropper's output files for the result URI are then deleted, and the count is
                    // logged.
                    dst.recycle();
                    src.recycle();
                    PubTool.handleDebug( "For CropImage: deleted files count: " + PubTool.deleteFilesForUri( this, resultUri ) );  
                }
                else if ( resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE )
                {
                    Exception error = result.getError();
                    Toast.makeText( this, getString( R.string.error_ ) + error.toString(), Toast.LENGTH_SHORT ).show();  
                    PubTool.handleException( error );
                }
            } catch ( Exception e )
            {
                PubTool.handleException( e );
                // Any failure while decoding, scaling, compressing or storing is logged and shown
                // in a toast, and neither list is changed.
                Toast.makeText( this, getString( R.string.error_ ) + e.toString(), Toast.LENGTH_SHORT ).show();  
            }
        }

    }

    private void showToast( String info )
    {
        Toast.makeText( this, info, Toast.LENGTH_LONG ).show();
    }

}
