/*
 * Keeps the station list in the local SQLite table radio and fetches fresh station lists as JSON
 * over HTTP. One shared instance serves both the RadioStore interface and the static
 * FavoriteActions wrappers. In the usual flow, loadRadiosFromUrl builds Station objects from the
 * server. saveRadios then merges them with the stored rows by station number, keeping the stored
 * favorite and position, and inserts, updates and deletes rows to match. On the normal path each
 * database method opens its own RadioDatabaseHelper and closes it before returning, so no
 * connection is shared between calls.
 */
package com.welsavo.online.mobile.android.database;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welsavo.online.mobile.android.db.RadioDatabaseHelper;
import com.welsavo.online.mobile.android.model.Station;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioDao implements RadioStore {

    /**
     * The single shared instance; the private constructor leaves this field and FavoriteActions as
     * the only ways to reach the class.
     */
    public static final RadioStore instance = new RadioDao();

    private RadioDao() {

    }

    /**
     * Static entry points for the stored stations and the favourite flag.
     */
    public static class FavoriteActions {

        public static List<Station> loadRadios(Context context) {
            return instance.getAllRadios(context);
        }

        public static void addFavorite(Context context, Station station) {
            instance.addFavorite(context, station);
        }

        public static void removeFavorite(Context context, Station station) {
            instance.removeFavorite(context, station);
        }
    }

    @Override
    public List<Station> getAllRadios(Context context) {
        // Reads every stored row ordered by station number; an empty table yields an immutable
        // empty list.
        return queryRadios(context, false);
    }


    @Override
    public List<Station> loadRadiosFromUrl(Context context, String url) {
        // Stays an immutable empty list if anything fails before the JSON array is read; a failure
        // inside the loop returns the stations parsed up to that point.
        List<Station> result = Collections.emptyList();
        // Keeps everything up to and including the last slash, so for a url a/b/list.json the base
        // is a/b/ and a logo value x.png becomes a/b/x.png; a url without a slash gives an empty
        // base.
        String baseUrl = url.substring(0, url.lastIndexOf("/") + 1);

        try {

            OkHttpClient client = new OkHttpClient();

            // get the PackageManager,
            // then get the PackageInfo using your package name and the
            // GET_SIGNATURES flag.
            // from the resulting PackageInfo object, fetch the signatures.
            String issuerName = "";
            // If the package lookup or certificate parsing fails, issuerName keeps its initial
            // value and the request is still sent.
            try {
                Signature[] sigs =
                        context.getPackageManager().getPackageInfo(
                                context.getPackageName(),
                                PackageManager.GET_SIGNATURES).signatures;
                // With several signatures each pass overwrites issuerName, so the last certificate
                // parsed wins.
                for (Signature sig : sigs) {
                    // iterate through each signature in the array and build the CertificateFactory
                    // then, feed it the raw byte[] from the signature.
                    // yields an X509 Cert object
                    final byte[] rawCert = sig.toByteArray();
                    InputStream certStream = new ByteArrayInputStream(rawCert);

                    X509Certificate x509Cert;
                    try {
                        final CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                        x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
                        issuerName = x509Cert.getIssuerDN().toString();
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // the signing certificate's issuer is sent as the KEY header
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("KEY", issuerName)
                    .build();

            // This is a blocking network call, so Android requires it to run off the main thread;
            // the whole body is read into memory before parsing.
            String response = client.newCall(request).execute().body().string();
            JSONObject obj = new JSONObject(response);
            // A missing radios key throws JSONException, which the outer catch turns into the
            // empty result.
            JSONArray radios = obj.getJSONArray("radios");
            result = new ArrayList<>(radios.length());

            for (int i = 0; i < radios.length(); i++) {
                JSONObject radio = radios.getJSONObject(i);

                // number becomes the station id, which every database method here uses as the row
                // key.
                int id = radio.getInt("number");
                String name = radio.getString("name");
                String logoUrl = baseUrl + radio.getString("logo");
                String streamUrl = radio.getString("streamUrl");
                // A null state becomes 0, which saveRadios treats as expired.
                int state = radio.isNull("state") ? 0 : radio.getInt("state");
                // The position is derived from the number, e.g. number 5 gives 4.
                result.add(new Station(id, name, logoUrl, streamUrl, state, id - 1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    // marks the station as favorite and stores it
    @Override
    public void addFavorite(Context context, Station station) {

        // The caller's object is changed before the write, so the flag stays set in memory even
        // when no row matches.
        station.setFavorite(true);
        updateRadio(context, station);

    }

    @Override
    public void saveRadios(Context context, List<Station> stations) {

        // Stored stations are indexed by number so that each incoming station is matched with one
        // lookup.
        List<Station> currentStations = getAllRadios(context);
        SparseArray<Station> stationById = new SparseArray<Station>(currentStations.size());
        for (Station station : currentStations) {
            stationById.put(station.getStationId(), station);
        }

        List<Station> newStations = new ArrayList<Station>();
        List<Integer> expiredStationIds = new ArrayList<Integer>();
        List<Station> existingStations = new ArrayList<Station>();
        for (Station station : stations) {
            Station currentStation = stationById.get(station.getStationId());
            if (currentStation != null) {
                // Favorite and position values from the database override what came from the
                // server, so a refresh keeps the user's favorites.
                station.setFavorite(currentStation.isFavorite());
                station.setPosition(currentStation.getPosition());
                existingStations.add(station);
            } else {
                // Stations with unknown numbers keep whatever favorite and position they arrived
                // with.
                newStations.add(station);
            }

            // stations with state 0 are removed after the update
            if (station.getState() == 0) {
                expiredStationIds.add(station.getStationId());
            }
        }

        // Inserts and updates run before the delete, so an expired station is written first and
        // then removed in the same call; a new station with state 0 never stays stored.
        insertRadios(context, newStations);
        upsertRadios(context, existingStations);

        // This check keeps deleteRadios from building an empty IN () clause.
        if (!expiredStationIds.isEmpty()) {
            deleteRadios(context, expiredStationIds);
        }

    }

    @Override
    public int upsertRadios(Context context, List<Station> stations) {
        RadioDatabaseHelper helper = new RadioDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        int rows = 0;
        for (Station station : stations) {
            ContentValues values = new ContentValues();
            values.put("name", station.getName());
            values.put("logo", station.getLogoUrl());
            values.put("streamUrl", station.getStreamUrl());
            values.put("state", station.getState());
            values.put("favorite", station.isFavorite() ? 1 : 0);
            values.put("position", station.getPosition());
            // Matches on number rather than _id; a number with no stored row creates nothing, and
            // an empty list returns 0.
            rows = db.update("radio", values, "number =?", new String[]{String.valueOf(station.getStationId())});
        }

        helper.close();
        return rows;
    }

    // removes the favorite mark and stores the station
    @Override
    public void removeFavorite(Context context, Station station) {

        station.setFavorite(false);
        updateRadio(context, station);

    }


    /**
     * When favorite is true, only rows whose favorite column is 1 are returned; getAllRadios
     * passes false to get all rows.
     */
    private List<Station> queryRadios(Context context, boolean favorite) {
        List<Station> result = Collections.emptyList();

        RadioDatabaseHelper helper = new RadioDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        // This order fixes the cursor indices read below, from 0 for _id through 7 for position.
        String[] projection = {"_id", "number", "name", "logo", "streamUrl", "state", "favorite", "position"};
        String selection = favorite ? "favorite =?" : null;
        String[] selectionArgs = favorite ? new String[]{"1"} : null;
        String sortOrder = "number ASC";

        Cursor c = db.query("radio", projection, selection, selectionArgs, null, null, sortOrder);

        // moveToFirst is false on an empty result, which leaves the immutable empty list in place.
        if (c.moveToFirst()) {
            result = new ArrayList<Station>();
            while (!c.isAfterLast()) {
                Station station = new Station();
                station.setRowId(c.getInt(0));
                station.setStationId(c.getInt(1));
                station.setName(c.getString(2));
                station.setLogoUrl(c.getString(3));
                station.setStreamUrl(c.getString(4));
                station.setState(c.getInt(5));
                // The flag is stored as the integer 1 or 0 because SQLite has no boolean type.
                station.setFavorite(c.getInt(6) == 1);
                station.setPosition(c.getInt(7));
                result.add(station);
                c.moveToNext();
            }
        }

        c.close();
        helper.close();

        return result;
    }


    /**
     * Rewrites every column except number for the row whose number equals the station id; returns
     * 0 for a null station or when no row matches.
     */
    private int updateRadio(Context context, Station station) {
        int rows = 0;
        if (station != null) {

            RadioDatabaseHelper helper = new RadioDatabaseHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("name", station.getName());
            values.put("logo", station.getLogoUrl());
            values.put("streamUrl", station.getStreamUrl());
            values.put("state", station.getState());
            values.put("favorite", station.isFavorite() ? 1 : 0);
            values.put("position", station.getPosition());
            rows = db.update("radio", values, "number =?", new String[]{String.valueOf(station.getStationId())});
            helper.close();
        }

        return rows;
    }

    public void insertRadios(Context context, List<Station> stations) {

        // A null list does nothing; an empty list opens and closes the database without writing.
        if (stations != null) {

            RadioDatabaseHelper helper = new RadioDatabaseHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();

            for (Station station : stations) {
                ContentValues values = new ContentValues();
                // Unlike the update paths, number is written here because it is the key later
                // matched by updates, deletes and the record join.
                values.put("number", station.getStationId());
                values.put("name", station.getName());
                values.put("logo", station.getLogoUrl());
                values.put("streamUrl", station.getStreamUrl());
                values.put("state", station.getState());
                values.put("favorite", station.isFavorite() ? 1 : 0);
                values.put("position", station.getPosition());

                db.insert("radio", null, values);
            }

            helper.close();
        }
    }


    public void deleteRadios(Context context, List<Integer> ids) {
        RadioDatabaseHelper helper = new RadioDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        String template = "DELETE FROM %s WHERE %s IN (%s)";
        // For example, ids [3, 7] give DELETE FROM radio WHERE number IN (3,7); the values are
        // integers, so they are joined without quoting.
        String query = String.format(template, "radio", "number", TextUtils.join(",", ids));
        db.execSQL(query);
        helper.close();
    }

}
