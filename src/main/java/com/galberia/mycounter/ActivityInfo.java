/*
 * Shows timing details for one counter, picked by the id passed in the launching intent, and keeps
 * the elapsed-time fields ticking. onCreate binds the views and reads the id. Each onResume
 * reloads the counter from DaoDataAccess, clears the cached history count, draws once, and starts
 * a daemon thread that posts updateTextViews to the main looper every second until onPause cancels
 * it. updateTextViews fills or hides each section from the counter's flags, using a resource date
 * pattern for absolute times and getToNowTimeString for relative ones. The static
 * getTargetProgressCountNumStr needs no instance.
 */
package com.galberia.mycounter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.albert.publib.PubTool;

public class ActivityInfo extends AppCompatActivity
{    
    private TextView tvInitTime;                             
    private TextView tvInitTimeToNow;                        

    private TextView tvDeadlineTimeHead;                     
    private TextView tvDeadlineTime;                         
    private TextView tvDeadlineTimeToNow;                    

    private TextView tvLastChangeCountTime;                  
    private TextView tvLastChangeCountTimeToNow;             

    private TextView tvLastExecToInitCountTime;              
    private TextView tvLastExecToInitCountTimeToNow;
    private TextView tvNumsOfExecToInitCount;

    private TextView tvNumsOfOfHistoryHead;
    private TextView tvNumsOfOfHistoryCount;

    private TextView tvTargetProgressHead;                   
    private TextView tvTargetProgressCount;                  

    /**
     * Built in onCreate from a string resource and used only by updateTextViews, which always runs
     * on the main thread.
     */
    private SimpleDateFormat sdf = null;
    private DaoCounter daoCounter = null;
    /**
     * Current refresh thread: onResume cancels the previous one before creating a new one, and
     * onPause cancels it.
     */
    private SubThread bgWork = null;
    /**
     * -1 means the history count has not been queried yet; onResume resets it so the database is
     * read once per resume rather than on every one-second tick.
     */
    private long numsOfHistory = -1;
    /**
     * Stays -1 when the intent has no "daoCounterId" extra; the value is passed to
     * selectDaoCounter unchanged.
     */
    private long daoCounterId = -1;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_info );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );  

        sdf = new SimpleDateFormat( getResources().getString( R.string.date_time_format_23 ) );  

        tvInitTime = findViewById( R.id.tvInitTime_InfoActivity );
        tvInitTimeToNow = findViewById( R.id.tvInitTimeToNow_InfoActivity );
        tvDeadlineTimeHead = findViewById( R.id.tvDeadlineTimeHead_InfoActivity );
        tvDeadlineTime = findViewById( R.id.tvDeadlineTime_InfoActivity );
        tvDeadlineTimeToNow = findViewById( R.id.tvDeadlineTimeToNow_InfoActivity );
        tvLastChangeCountTime = findViewById( R.id.tvLastChangeCountTime_InfoActivity );
        tvLastChangeCountTimeToNow = findViewById( R.id.tvLastChangeCountTimeToNow_InfoActivity );
        tvLastExecToInitCountTime = findViewById( R.id.tvLastExecToInitCountTime_InfoActivity );
        tvLastExecToInitCountTimeToNow = findViewById( R.id.tvLastExecToInitCountTimeToNow_InfoActivity );
        tvNumsOfExecToInitCount = findViewById( R.id.tvNumsOfExecToInitCount_InfoActivity );
        tvNumsOfOfHistoryHead = findViewById( R.id.tvNumsOfHistoryHead_InfoActivity );
        tvNumsOfOfHistoryCount = findViewById( R.id.tvNumsOfHistoryCount_InfoActivity );
        tvTargetProgressHead = findViewById( R.id.tvTargetProgressHead_InfoActivity );
        tvTargetProgressCount = findViewById( R.id.tvTargetProgressCount_InfoActivity );

        daoCounterId = getIntent().getLongExtra( "daoCounterId", -1 );  

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // Ad setup errors are caught and logged so the rest of the screen still loads.
            PubTool.setAD( this, 3f, findViewById( R.id.fl_adView_InfoActivity ), DataAccess.getNoAdDeadline( this ), true );  
        } catch ( Exception e ) { PubTool.handleException( "SuperBear", e ); }

        // Reloaded on every resume so the screen shows the stored state each time it returns to
        // the foreground; a null result makes updateTextViews do nothing.
        daoCounter = DaoDataAccess.selectDaoCounter( daoCounterId );
        numsOfHistory = -1;
        updateTextViews();

        if ( bgWork != null )
        {
            // Cancelling only clears a flag, so the old thread finishes its current sleep, may
            // post one more update, and then leaves its loop.
            if ( !bgWork.getCanceled() ) bgWork.cancel();  
        }
        // refreshes the displayed times once per second until cancelled
        bgWork = new SubThread()
        {
            @Override
            public void run()
            {
                super.run();

                try
                {
                    // Views may only be touched on the main thread, so the loop posts through a
                    // Handler on the main looper instead of calling updateTextViews itself.
                    Handler handler = new Handler( ActivityInfo.this.getMainLooper() );

                    while ( !getCanceled() )
                    {
                        // Sleeping before the first post avoids repeating the draw onResume has
                        // just done; each tick moves the to-now strings on by about one second.
                        Thread.sleep( 1000 );

                        handler.post( () ->
                            {
                                try
                                {
                                    updateTextViews();
                                } catch ( Exception e ) { PubTool.handleException( e ); }
                            } );
                    }

                } catch ( InterruptedException e ) { PubTool.handleException( e, false ); }
                catch ( Exception e ) { PubTool.handleException( e ); }

                PubTool.handleDebug( "timer will end..." );
            }
        };
        // As a daemon, the thread does not keep the process alive if it is still sleeping when the
        // app exits.
        bgWork.setDaemon( true );
        bgWork.start();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if ( bgWork != null )
        {
            if ( !bgWork.getCanceled() ) bgWork.cancel();  
        }

    }

    private class SubThread extends Thread
    {

        /**
         * Starts true; once cancel clears it, nothing sets it back.
         */
        private boolean keepRun = true;

        boolean getCanceled()
        {

            return !keepRun;
        }

        void cancel()
        {

            keepRun = false;
        }
    }

    /**
     * Does nothing when daoCounter is null. Each date field treats new Date(0), the epoch, as
     * "never happened": the absolute text then shows the no-data string and the relative text is
     * cleared. The history, target and deadline sections have their visibility set on every call,
     * so they follow the counter loaded at the last onResume.
     */
    private void updateTextViews()
    {

        if ( daoCounter != null )
        {
            if ( daoCounter.getInitTime().equals( new Date( 0 ) ) )
            {
                tvInitTime.setText( getString( R.string.no_data ) );
                tvInitTimeToNow.setText( "" );
            }
            else
            {
                tvInitTime.setText( sdf.format( daoCounter.getInitTime() ) );
                tvInitTimeToNow.setText( getToNowTimeString( daoCounter.getInitTime(), true ) );
            }

            if ( daoCounter.getLastChangeCountTime().equals( new Date( 0 ) ) )
            {
                tvLastChangeCountTime.setText( getString( R.string.no_data ) );
                tvLastChangeCountTimeToNow.setText( "" );
            }
            else
            {
                tvLastChangeCountTime.setText( sdf.format( daoCounter.getLastChangeCountTime() ) );
                tvLastChangeCountTimeToNow.setText( getToNowTimeString( daoCounter.getLastChangeCountTime(), true ) );
            }

            if ( daoCounter.getLastExecToInitCountTime().equals( new Date( 0 ) ) )
            {
                tvLastExecToInitCountTime.setText( getString( R.string.no_data ) );
                tvLastExecToInitCountTimeToNow.setText( "" );
            }
            else
            {
                tvLastExecToInitCountTime.setText( sdf.format( daoCounter.getLastExecToInitCountTime() ) );
                tvLastExecToInitCountTimeToNow.setText( getToNowTimeString( daoCounter.getLastExecToInitCountTime(), true ) );
            }

            tvNumsOfExecToInitCount.setText( PubTool.getMyDecimalFormats().df_0D_G.toStr( daoCounter.getNumsOfExecToInitCount() ) );  

            if ( daoCounter.getRememberHistory() )  
            {
                tvNumsOfOfHistoryHead.setVisibility( View.VISIBLE );
                tvNumsOfOfHistoryCount.setVisibility( View.VISIBLE );

                // Queried at most once per resume; later ticks reuse the cached value.
                if ( numsOfHistory == -1 )
                {
                    numsOfHistory = DaoDataAccess.selectDaoHistoryEntryCount( daoCounter.getId() );
                }
                tvNumsOfOfHistoryCount.setText( PubTool.getMyDecimalFormats().df_0D_G.toStr( numsOfHistory ) );
            }
            else
            {
                tvNumsOfOfHistoryHead.setVisibility( View.GONE );
                tvNumsOfOfHistoryCount.setVisibility( View.GONE );
            }

            if ( daoCounter.getTargetCountEnabled() )  
            {
                // If building the progress string throws, both progress views are hidden rather
                // than left showing old text.
                try
                {
                    tvTargetProgressHead.setVisibility( View.VISIBLE );
                    tvTargetProgressCount.setVisibility( View.VISIBLE );
                    tvTargetProgressCount.setText( getTargetProgressCountNumStr( daoCounter ) );
                } catch ( Exception e )
                {
                    PubTool.handleException( "SuperBear", e );
                    tvTargetProgressHead.setVisibility( View.GONE );
                    tvTargetProgressCount.setVisibility( View.GONE );
                }
            }
            else
            {
                tvTargetProgressHead.setVisibility( View.GONE );
                tvTargetProgressCount.setVisibility( View.GONE );
            }

            if ( DaoCounterWrapper.isOpenDeadlineOption( daoCounter ) )
            {
                tvDeadlineTimeHead.setVisibility( View.VISIBLE );
                tvDeadlineTime.setVisibility( View.VISIBLE );
                tvDeadlineTimeToNow.setVisibility( View.VISIBLE );

                // The deadline is held as epoch milliseconds; passing false makes
                // getToNowTimeString count time remaining, so a passed deadline gets a leading
                // minus.
                Date d = new Date( daoCounter.getDeadline() );
                tvDeadlineTime.setText( sdf.format( d ) );
                tvDeadlineTimeToNow.setText( getToNowTimeString( d, false ) );
            }
            else
            {
                tvDeadlineTimeHead.setVisibility( View.GONE );
                tvDeadlineTime.setVisibility( View.GONE );
                tvDeadlineTimeToNow.setVisibility( View.GONE );
            }

        }
    }

    /**
     * Progress is how far count has moved from initCount, divided by the distance from initCount
     * to targetCount. Both are absolute values, so counting down works the same way. Example: init
     * 10, target 0, count 4 gives diff1 10, diff2 6 and a ratio of 0.6, formatted with the percent
     * pattern. Returns an empty string when the target is disabled or an exception is caught.
     */
    public static String getTargetProgressCountNumStr( DaoCounter daoCounter )
    {
        if ( daoCounter.getTargetCountEnabled() )
        {
            try
            {
                int diff1 = Math.abs( daoCounter.getTargetCount() - daoCounter.getInitCount() );
                int diff2 = Math.abs( daoCounter.getCount() - daoCounter.getInitCount() );
                double percentage = 1.0 * diff2 / diff1;
                return PubTool.getMyDecimalFormats().df_P_2D_G.toStr( percentage );
            } catch ( Exception e )
            {
                PubTool.handleException( "SuperBear", e );
            }
        }
        return "";
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {

        switch ( item.getItemId() )
        {
            case android.R.id.home:
                // This screen only displays data; Up returns RESULT_CANCELED with an empty intent.
                setResult( RESULT_CANCELED, new Intent() );
                finish();
                return true;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Returns the signed gap between dateFrom and now as an optional day count with "day" or
     * "days", followed by hours, minutes and seconds joined by colons. isStart true measures time
     * elapsed since dateFrom; false measures time left until it.
     */
    private String getToNowTimeString( Date dateFrom, boolean isStart )
    {

        long from = dateFrom.getTime();
        long to = System.currentTimeMillis();
        long diff = to - from;

        // Example: a deadline 90 s ahead gives diff -90000, which the flip makes +90000, so no
        // minus sign; once the deadline has passed the result turns negative and gets "-".
        diff = diff * ( isStart ? 1 : -1 );

        String s = "";
        if ( diff < 0 )
        {

            s = "-";
        }

        diff = Math.abs( diff );

        // Each unit takes off its whole multiples and leaves the remainder for the next smaller
        // unit; leftover milliseconds under one second are dropped.
        long dd = 24 * 60 * 60 * 1000;
        long days = diff / dd;
        diff = diff - dd * days;

        long dh = 60 * 60 * 1000;
        long hours = diff / dh;
        diff = diff - dh * hours;

        long dm = 60 * 1000;
        long minutes = diff / dm;
        diff = diff - dm * minutes;

        long ds = 1000;
        long seconds = diff / ds;

        StringBuffer sb = new StringBuffer( s );

        // Example: 90061000 ms is 1 day, 1 h, 1 min and 1 s, giving "1 " plus the singular day
        // word, then hours, minutes and seconds of 1 each. Below 24 hours the day part is left out
        // entirely.
        if ( days > 0 )
        {

            sb.append( PubTool.getMyDecimalFormats().df_0D_G.toStr( days ) ).append( " " ).append( days == 1 ? getString( R.string.day ) : getString( R.string.days ) ).append(
                    " " );  
        }

        sb.append( PubTool.getMyDecimalFormats().df_2IF_0D.toStr( hours ) ).append( ":" );
        sb.append( PubTool.getMyDecimalFormats().df_2IF_0D.toStr( minutes ) ).append( ":" );
        sb.append( PubTool.getMyDecimalFormats().df_2IF_0D.toStr( seconds ) );

        return sb.toString();
    }

}
