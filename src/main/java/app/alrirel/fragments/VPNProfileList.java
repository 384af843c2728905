package app.alrirel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.alrirel.AES;
import app.alrirel.OurInjector;
import app.alrirel.OurUtility;
import app.alrirel.Payload;
import app.alrirel.PreferenceUtils;
import app.alrirel.R;
import app.alrirel.VPNApplication;
import app.alrirel.VpnProfile;
import app.alrirel.api.GrantPermissionsActivity;
import app.alrirel.core.OpenConnectManagementThread;
import app.alrirel.core.OpenVpnService;
import app.alrirel.core.ProfileManager;
import app.alrirel.core.VPNConnector;
import app.openconnect2.PhCyber;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.openvpn.openvpn.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VPNProfileList extends Fragment {

    private static final int MENU_ADD_PROFILE = 1;
    private ArrayAdapter<VpnProfile> mArrayadapter,profileAdapter;
    private ArrayAdapter<String> payloadAdapter;
    private Button mReconnectButton;
    private TextView mDownSpeedView, mUpSpeedView, status, expiryview, error,time_state,loc;
    private EditText user;
    public static String username = "", payload = "", sni = "",password = "";
    private SharedPreferences prefs;
    public static boolean isConnected = false;
    private Context con;
    private LinearLayout field_views;
    private PowerManager.WakeLock wakeLock;
    private SharedPreferences.Editor editor;
    private ImageView ibPassword;
    private ArrayList<VpnProfile> allvpn;
    private boolean getExp;
    public static int lport = 8989,slport = 8989;
    private ArrayList<String> payload_names,payloads,categories;
    private Spinner payload_spin;
    private android.app.AlertDialog.Builder builder;
    private AlertDialog mDialog;
    private VPNConnector mConn;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(con);
        editor = prefs.edit();
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private static boolean ischeck = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vpn_profile_list, container, false);

        // profileAdapter holds its own list of profiles. It is refreshed in onResume and whenever
        // defaultProfile creates a profile.
        ArrayList<VpnProfile> list = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
        profileAdapter = new ArrayAdapter<VpnProfile>(con, R.layout.my_list_item, list);
        profileAdapter.setDropDownViewResource(R.layout.my_list_item);
        profileAdapter.notifyDataSetChanged();

        mDownSpeedView = v.findViewById(R.id.speedtextd);
        mUpSpeedView = v.findViewById(R.id.speedtextu);
        loc = v.findViewById(R.id.location);
        user = v.findViewById(R.id.user);
        error = v.findViewById(R.id.error);

        if (prefs.contains("username")) {
            user.setText(prefs.getString("username", ""));
        }

        ibPassword = v.findViewById(R.id.ibPassword);
        ibPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap toggles between masked and visible text and moves the cursor to the
                // end.
                if (user.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    user.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibPassword.setImageResource(R.drawable.visibility_off);
                    //Show Password
                    user.setSelection(user.getText().toString().length());
                } else {
                    user.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibPassword.setImageResource(R.drawable.visibility);
                    user.setSelection(user.getText().toString().length());
                }
            }
        });

        payload_spin = v.findViewById(R.id.payloads_spin);

        payload_names = new ArrayList<String>();
        payloads = new ArrayList<String>();
        categories = new ArrayList<String>();

        // With no cached payload, logIn fills the list later and rebuilds the spinner when the
        // response arrives. Otherwise the cached encrypted response is decrypted and parsed here.
        // A parse failure leaves the lists empty, or partly filled if it happens midway through
        // the loop.
        if(PreferenceUtils.getPayload(con).equals(""))
        {

            logIn();
        }else {

            try {

                JSONObject object = new JSONObject(dec(PreferenceUtils.getPayload(con)));
                JSONArray jsonArray = object.getJSONArray("Tweaks");

                for(int i = 0;i<jsonArray.length();i++)
                {
                    payload_names.add(jsonArray.getJSONObject(i).getString("payload_name"));
                    payloads.add(jsonArray.getJSONObject(i).getString("payload"));
                    categories.add(jsonArray.getJSONObject(i).getString("category"));
                }

                System.out.println(payload_names);

            }catch (Exception e){
                System.out.println(e);
            }
        }

        // The saved custom payload name goes to position 0, and setPayloadJs relies on that
        // offset. It must be inserted after the tweaks have been appended.
        if(!PreferenceUtils.getPayloadName(con).equals(""))
        {
            payload_names.add(0,PreferenceUtils.getPayloadName(con));
        }

        payloadAdapter = new IconSpinnerAdapter(con,payload_names);

        payload_spin.setAdapter(payloadAdapter);

        payload_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setPayloadJs(payload_spin.getSelectedItemPosition());
                // The chosen position is stored so the same entry is selected the next time the
                // view is created.
                editor.putInt("current_payload",i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // A stored position can be past the end of the current list, for example when fewer tweaks
        // are available. In that case the selection falls back to 0.
        if(prefs.getInt("current_payload",0) < payload_names.size())
        {
            payload_spin.setSelection(prefs.getInt("current_payload",0));
        }else {
            payload_spin.setSelection(0);
        }

        status = v.findViewById(R.id.status_state);
        mArrayadapter = new VPNArrayAdapter(con, R.layout.vpn_list_item, R.id.vpn_item_title);
        expiryview = v.findViewById(R.id.expiryview);

        expiryview.setText("Expire Date : " + PreferenceUtils.getExpiryDate(con));

        mReconnectButton = v.findViewById(R.id.reconnect_button);
        mReconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 6 is treated as idle. In that state the button starts a connection, and in
                // every other state it stops the current one. onUpdate shows the connect artwork
                // for the same value.
                if (mConn.service.getConnectionState() == OpenVpnService.STATE_IDLE) {

                       if(user.getText().toString().isEmpty())
                       {
                           if (con != null) {

                             Toast.makeText(con,"Username must be not empty!",Toast.LENGTH_LONG).show();

                           }
                       }else {
                           // The single input field is used as both username and password.
                           username = user.getText().toString();
                           password = username;

                           // commit writes synchronously, so the credentials are stored before
                           // connectVpn starts the service.
                           editor.putString("username", username).commit();
                           editor.putString("password", password).commit();

                           isConnected = false;

                           getExp = true;
                           connectVpn();
                       }

                } else {
                    // Only the helpers whose mode flag was set by setPayloadJs are stopped before
                    // the VPN itself.
                    if(prefs.getBoolean("isInject",false))
                    {
                        OurInjector.stopInjector();
                    }

                    if(prefs.getBoolean("isSSL",false))
                    {
                        OurUtility.stop();

                    }

                    mConn.service.stopVPN();
                }
            }

        });


        ImageView show = v.findViewById(R.id.show_menu);

        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the popup menu
                PopupMenu popupMenu = new PopupMenu(con, v);
                popupMenu.getMenuInflater().inflate(R.menu.popup, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {

                            case R.id.exit_app:
                                System.exit(0);

                                break;
                            case R.id.check_update:
                                logIn();
                                getALLIPS();
                                break;

                            case R.id.payload_generator:

                                startActivity(new Intent(con, Payload.class));
                                getActivity().finish();

                                break;

                            case R.id.pptp:

                                Intent intent1 = new Intent("android.settings.VPN_SETTINGS");
                                startActivityForResult(intent1, 0);

                                break;

                            default:
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });


        time_state = v.findViewById(R.id.time_state);
        field_views = v.findViewById(R.id.field_views);

        // The connector is created for each new view and unbound in onDestroyView. onUpdate
        // enables the inputs only in state 6 and locks them while any other state is active.
        mConn = new VPNConnector(con, false) {
            @Override
            public void onUpdate(OpenVpnService service) {

                if (service.getReconnectName()!=null) {
                    v.findViewById(R.id.reconnect_box).setVisibility(View.VISIBLE);
                }

                updateUI(service);

                if (service.getConnectionState() == OpenVpnService.STATE_IDLE) {
                    mReconnectButton.setText("");
                    mReconnectButton.setBackgroundResource(R.drawable.con1);
                    user.setEnabled(true);
                    payload_spin.setEnabled(true);
                    // OurUtility.stop runs on every update while idle, not only once at the moment
                    // of disconnection.
                    OurUtility.stop();
                    time_state.setText("00:00");
                    time_state.setVisibility(View.INVISIBLE);
                    field_views.setVisibility(View.VISIBLE);
                }else{
                    user.setEnabled(false);
                    mReconnectButton.setBackgroundResource(R.drawable.con2);
                    mReconnectButton.setText("");
                    payload_spin.setEnabled(false);
                }

            }
        };

        return v;
    }

    public void logIn1() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, VPNApplication.PAYLOAD_Link,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        PreferenceUtils.setPayload(con,response);
                        System.out.println(dec(PreferenceUtils.getPayload(con)));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        if(requestQueue == null) requestQueue = Volley.newRequestQueue(con);
        requestQueue.add(stringRequest);

    }

    private void logIn() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, VPNApplication.PAYLOAD_Link,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // The response is cached still encrypted, then read back and decrypted, so
                        // the cache and the parse use the same text.
                        PreferenceUtils.setPayload(con,response);
                        payload_names.clear();
                        payloads.clear();
                        categories.clear();

                        try {

                            JSONObject object = new JSONObject(dec(PreferenceUtils.getPayload(con)));
                            JSONArray jsonArray = object.getJSONArray("Tweaks");

                            for(int i = 0;i<jsonArray.length();i++)
                            {
                                payload_names.add(jsonArray.getJSONObject(i).getString("payload_name"));
                                payloads.add(jsonArray.getJSONObject(i).getString("payload"));
                                categories.add(jsonArray.getJSONObject(i).getString("category"));
                            }

                            System.out.println(payload_names);
                            System.out.println(payloads);

                        }catch (Exception e){
                            System.out.println(e);
                        }

                        // This mirrors the setup in onCreateView: the tweaks come first, then the
                        // custom name at position 0, then the spinner gets a new adapter and
                        // listener.
                        if(!PreferenceUtils.getPayloadName(con).equals(""))
                        {
                            payload_names.add(0,PreferenceUtils.getPayloadName(con));
                        }

                        payloadAdapter = new IconSpinnerAdapter(con,payload_names);

                        payload_spin.setAdapter(payloadAdapter);

                        payload_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                setPayloadJs(payload_spin.getSelectedItemPosition());
                                editor.putInt("current_payload",i).apply();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(error);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        if(requestQueue == null) requestQueue = Volley.newRequestQueue(con);
        requestQueue.add(stringRequest);

    }

    private void getALLIPS()
    {


        // The domain is stored encrypted and is decrypted for each request. The path is appended
        // directly, so the decrypted domain has to end with a slash.
        String apiurl = AES.decrypt(PreferenceUtils.getDomain(con)) + "api/get_ips";

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, apiurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            String decryptedResponse = AES.decrypt(response);

                            JSONArray jsonArray = new JSONArray(decryptedResponse);

                            // The response is saved, still encrypted, only when the first
                            // decrypted element has a name field. An empty array or a failed
                            // decryption throws and is only logged.
                            if(jsonArray.getJSONObject(0).has("name"))
                            {
                               PreferenceUtils.setCredentials(con,response);
                            }


                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(error);

                    }
                });

        if(requestQueue == null) requestQueue = Volley.newRequestQueue(con);
        requestQueue.add(stringRequest);
    }

    public void getRecipient() {

        String apiurl = AES.decrypt(PreferenceUtils.getDomain(con)) + "api/expire_date";

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, apiurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // error is compared as the string "false". In that case msg holds the
                            // expiry date, which is shown and saved with its label. Any other
                            // value counts as a refusal: the message is shown for three seconds,
                            // and the active helpers and the VPN are stopped.
                            if (jsonObject.getString("error").equals("false")) {
                                if (con != null) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("Expiry date: ");
                                    builder.append(jsonObject.getString("msg"));
                                    expiryview.setText(builder);
                                    PreferenceUtils.setExpire(con, builder.toString());

                                }

                            } else {

                                expiryview.setText(jsonObject.getString("msg"));
                                error.setVisibility(View.VISIBLE);
                                error.setBackgroundResource(R.drawable.ddred);
                                error.setText(jsonObject.getString("msg"));
                                setErrorInVisible();

                                if(prefs.getBoolean("isInject",false))
                                {
                                    OurInjector.stopInjector();
                                }

                                if(prefs.getBoolean("isSSL",false))
                                {
                                    OurUtility.stop();

                                }

                                mConn.service.stopVPN();

                            }

                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(error);

                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user.getText().toString());

                return params;
            }

        };

        if(requestQueue == null) requestQueue = Volley.newRequestQueue(con);
        requestQueue.add(stringRequest);
    }

    public void showAlertDialog(String msg) {

        builder = new AlertDialog.Builder(con);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();


                    }
        });

        AlertDialog dialog = builder.create();
        dialog.setTitle("Notice");
        dialog.show();

    }

    public void getNotice() {

        String apiurl = AES.decrypt(PreferenceUtils.getDomain(con)) + "api/get_notice";

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, apiurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A notice dialog appears only when error is the string "true" and msg
                            // is not empty.
                            if (jsonObject.getString("error").equals("true")) {

                                String msg = jsonObject.getString("msg");
                                if (!msg.equals("")) {
                                    showAlertDialog(msg);
                                }
                            }

                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(error);

                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        if(requestQueue == null) requestQueue = Volley.newRequestQueue(con);
        requestQueue.add(stringRequest);
    }


    public void setErrorInVisible()
    {
        // A Handler created without arguments uses the calling thread's looper. Volley delivers
        // responses on the main thread, so the error view is hidden on the UI thread 3000 ms
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                error.setVisibility(View.GONE);

            }
        },3000);
    }



    public void uploadPhoneUnique() {

        String apiurl = AES.decrypt(PreferenceUtils.getDomain(con)) + "api/set_phone_unique";

        // The fields are joined without separators, so every device with the same model, board,
        // build ID, hardware and ABI produces the same value.
        final StringBuilder unique = new StringBuilder();
        unique.append(Build.MODEL);
        unique.append(Build.BOARD);
        unique.append(Build.ID);
        unique.append(Build.HARDWARE);
        unique.append(Build.CPU_ABI);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, apiurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Any response other than error "false" stops the active helpers and
                            // the VPN, in the same way as getRecipient.
                            if (jsonObject.getString("error").equals("false")) {
                                System.out.println(jsonObject.getString("msg"));
                            } else {

                                error.setVisibility(View.VISIBLE);
                                error.setBackgroundResource(R.drawable.ddred);
                                error.setText(jsonObject.getString("msg"));
                                setErrorInVisible();

                                if(prefs.getBoolean("isInject",false))
                                {
                                    OurInjector.stopInjector();
                                }

                                if(prefs.getBoolean("isSSL",false))
                                {
                                    OurUtility.stop();

                                }
                                mConn.service.stopVPN();
                            }

                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(error);

                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user.getText().toString());
                params.put("phone_unique", unique.toString());
                return params;
            }

        };

        if(requestQueue == null) requestQueue = Volley.newRequestQueue(con);
        requestQueue.add(stringRequest);
    }

    public void connectVpn() {

        // Every stored profile is deleted and a new one is created before each connect. The random
        // pick below therefore only draws from what defaultProfile has just created.
        allvpn = new ArrayList<VpnProfile>(ProfileManager.getProfiles());

        for(VpnProfile myProfile: allvpn)
        {
            ProfileManager.delete(myProfile.getUUID().toString());

        }

        defaultProfile("Server",prefs.getString("server_ip","203.0.113.10"),"4444");

        profileAdapter.notifyDataSetChanged();

        Random r = new Random();
        // Local ports are picked again on every connect. lport falls in 7979..8978 and slport in
        // 8999..9998, so the two ranges never overlap. Both are public static, so code outside
        // this fragment sees the values chosen here.
        lport = r.nextInt(1000)+7979;
        slport = r.nextInt(1000)+8999;

        ArrayList<VpnProfile> myvpnlist = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
        // The index is drawn from the profile count taken after the rebuild, so it fits myvpnlist.
        // With no profiles, Random.nextInt(0) throws an IllegalArgumentException.
        int index = r.nextInt(ProfileManager.getProfiles().size());

        // The injector, the SSL branch and the final profile all use the same index, so all of
        // them address one server. The injector is given the host on port 8080, the loopback
        // address with lport, and the current http payload.
        if(prefs.getBoolean("isInject",false))
        {
            String host = myvpnlist.get(index).mPrefs.getString("server_address","");
            System.out.println(host);
            loc.setText("Selected Server : " + host);

            OurInjector.startInjector(payload, host, 8080, "127.0.0.1", lport);
            System.out.println(payload);
        }

        if(prefs.getBoolean("isSSL",false))
        {



            String host = myvpnlist.get(index).mPrefs.getString("server_address","");
            System.out.println(host);
            loc.setText("Selected Server : " + host);
            // The config sends the local accept port slport to port 4444 of the chosen host, which
            // matches the port used for the profile in defaultProfile. It is written out before
            // Utility.start is called.
            String content = "log = overwrite\noutput = /data/data/online.hanger.social/files/log" +
                    "\npid = /data/data/online.hanger.social/files/pid\ndebug = 7\nclient = yes\n[openvpn]\naccept = " + slport + "\nconnect = " + host + ":4444\nsni = " + sni +"\n";
            Utility.writeConfig(content);
            Utility.start();
            SSLHelper.runSSL(con,slport,host,4444,sni);
            System.out.println(sni);

        }

        VpnProfile thisVpn = myvpnlist.get(index);
        // This replaces the server_address label set by the branches above with the profile's
        // sname.
        String host = thisVpn.mPrefs.getString("sname", "");
        loc.setText("Selected Server : " + host);
        this.startVPN(thisVpn);

    }


    public void setPayloadJs(int id)
    {
        System.out.println(id);

        // Position 0 is the custom payload only while a custom payload name is saved. Without one,
        // position 0 is the first downloaded tweak and is handled by the lookup below. An ssl
        // category sets sni, http sets payload, and direct sets neither. Each of the three sets
        // exactly one of isSSL, isInject and isDirect to true, and any other category leaves all
        // three unchanged.
        if (!PreferenceUtils.getPayloadName(con).equals("") && id==0) {

            String createdPayload = PreferenceUtils.getCreatedPayload(con);

            String category = PreferenceUtils.getPayloadMethodCategory(con);

            if (category.equals("ssl")) {

                editor.putBoolean("isSSL", true).commit();
                editor.putBoolean("isInject", false).commit();
                editor.putBoolean("isDirect", false).apply();
                sni = createdPayload;


            }

            if (category.equals("http")) {


                editor.putBoolean("isInject", true).apply();
                editor.putBoolean("isSSL", false).apply();
                editor.putBoolean("isDirect", false).apply();
                payload = createdPayload;

            }

            if (category.equals("direct")) {

                editor.putBoolean("isInject", false).apply();
                editor.putBoolean("isSSL", false).apply();
                editor.putBoolean("isDirect", true).apply();

            }


            return;
        }

        // The spinner list and the Tweaks array are in the same order, but a saved custom payload
        // is put at spinner position 0 and shifts every downloaded entry down by one. For example,
        // position 3 then maps to Tweaks index 2. If decryption fails, dec returns an empty string
        // and the JSONObject constructor throws. An index outside the array also throws a
        // JSONException. In both cases the method returns and every mode flag keeps its old value.
        try {
            JSONObject object = new JSONObject(dec(PreferenceUtils.getPayload(con)));
            JSONArray jsonArray = object.getJSONArray("Tweaks");
            JSONObject tweak;

            // a custom payload occupies position 0 of the spinner
            if (PreferenceUtils.getPayloadName(con).equals(""))
                tweak = jsonArray.getJSONObject(id);
            else
                tweak = jsonArray.getJSONObject(id - 1);

            tweak.getString("payload_name");
            String payload = tweak.getString("payload");
            String category = tweak.getString("category");

            if (category.equals("ssl")) {

                editor.putBoolean("isSSL", true).commit();
                editor.putBoolean("isInject", false).commit();
                editor.putBoolean("isDirect", false).apply();
                sni = payload;


            }

            if (category.equals("http")) {


                editor.putBoolean("isInject", true).apply();
                editor.putBoolean("isSSL", false).apply();
                editor.putBoolean("isDirect", false).apply();
                VPNProfileList.payload = payload;

            }

            if (category.equals("direct")) {

                editor.putBoolean("isInject", false).apply();
                editor.putBoolean("isSSL", false).apply();
                editor.putBoolean("isDirect", true).apply();

            }


        }catch (JSONException e)
        {

        }

    }
    private void updateUI(OpenVpnService service) {
        status.setText(service.getConnectionStateName());

        String downByteCountSummary = "\u21930 kb/s";
        String upByteCountSummary = "\u21910 kb/s";

        // The flag is cleared as soon as it is read, so one failure shows the message once instead
        // of on every update.
        if (OpenConnectManagementThread.isAuthFailed) {
            OpenConnectManagementThread.isAuthFailed = false;
            if (con!=null) {
                error.setVisibility(View.VISIBLE);
                error.setBackgroundResource(R.drawable.ddred);
                error.setText("Invalid Pin!");
                setErrorInVisible();
            }
        }


        // Speed and elapsed time are shown only in state 5. In every other state the readouts go
        // back to zero rates.
        if (service.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
            time_state.setVisibility(View.VISIBLE);
            field_views.setVisibility(View.INVISIBLE);

            downByteCountSummary = mConn.getDownByteCountSummary();
            upByteCountSummary = mConn.getUpByteCountSummary();

            String reformattedStr = OpenVpnService.formatElapsedTime(service.startTime.getTime());

            time_state.setText(reformattedStr);

        }

        mDownSpeedView.setText(downByteCountSummary);
        mUpSpeedView.setText(upByteCountSummary);
    }

    @Override
    public void onDestroyView() {
        // mConn is created in onCreateView, so it is released together with the view rather than
        // the fragment.
        mConn.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // One request queue serves every request of this fragment, and it stops with it.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is taken again from the activity on every resume.
        con = this.getActivity();
        if(isConnected) {
            isConnected = false;

        }

        allvpn = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
        // Collections.sort requires VpnProfile to be Comparable. Both adapters then show the same
        // sorted order.
        Collections.sort(allvpn);
        mArrayadapter.clear();

        mArrayadapter.addAll(allvpn);

        if (profileAdapter!=null) {
            profileAdapter.clear();
            profileAdapter.addAll(allvpn);
            profileAdapter.notifyDataSetChanged();
        }
    }


    private void defaultProfile(String host,String ip,String port){


        // The profile name is the ip with all whitespace removed. Nothing is created when host is
        // empty.
        String profilename=ip.replaceAll("\\s","");
        if(!host.equals("")) {
                 FeedbackFragment.recordProfileAdd(con);
                ProfileManager.create(profilename,port);
            allvpn = new ArrayList<VpnProfile>(ProfileManager.getProfiles());
            Collections.sort(allvpn);
            profileAdapter.clear();
            profileAdapter.addAll(allvpn);
            profileAdapter.notifyDataSetChanged();
        }
    }

    private void startVPN(VpnProfile profile)
    {
        Intent intent = new Intent(con, GrantPermissionsActivity.class);
        // The profile is passed to GrantPermissionsActivity by UUID string under this extra key.
        // The key must match the one that activity reads.
        intent.putExtra("com.alrirel.mobtel.UUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * If encryption fails, the input text is returned unchanged.
     */
    private String encrypt(String text)
    {
        String encrypted=text;

        try {
            encrypted = PhCyber.encrypt("YOUR_SECRET_KEY", "YOUR_SECRET_KEY", text);
        } catch (GeneralSecurityException e) {
        }

        return encrypted;
    }
    /**
     * Only a GeneralSecurityException is caught and turned into an empty string. The callers then
     * fail at JSON parsing rather than here.
     */
    private String dec(String text)
    {
        String decrypted;

        try {
            decrypted = PhCyber.decrypt("YOUR_SECRET_KEY", "YOUR_SECRET_KEY", text);
        } catch (GeneralSecurityException e) {
            decrypted = "";
        }

        return decrypted;
    }

    private void setWakelock()
    {
        try{
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetCard Pro::Tag");
            wakeLock.acquire();
        }catch (Exception e)
        {

        }
    }

    /**
     * ArrayAdapter keeps the list it is given rather than a copy, so payload_names and this
     * adapter share the same contents.
     */
    public class IconSpinnerAdapter extends ArrayAdapter<String> {

        public IconSpinnerAdapter(Context context,
                                  ArrayList<String> names) {

            super(context, R.layout.list_items, names);

        }

        @Override

        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);

        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);

        }



        /**
         * Every call inflates a new row. The icon is chosen by a case-insensitive "du" prefix on
         * the entry name, and every other entry gets the default icon.
         */
        public View getCustomView(int position, View convertView,

                                  ViewGroup parent) {

            String name = getItem(position);

            LayoutInflater inflater = LayoutInflater.from(getContext());

            View row = inflater.inflate(R.layout.list_items, parent,

                    false);

            ImageView left_icon = row

                    .findViewById(R.id.spinner_icon);

            TextView main_text = row

                    .findViewById(R.id.spinner_textview);

            main_text.setText(name);

            left_icon.setImageResource(R.drawable.c_icon);
            if (name.toLowerCase().startsWith("du")) {
                left_icon.setImageResource(R.drawable.du_data);
            }


            return row;

        }
    }

    /**
     * This adapter starts empty and is filled in onResume.
     */
    private class VPNArrayAdapter extends ArrayAdapter<VpnProfile> {
        public VPNArrayAdapter(Context context, int resource,
                               int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }
    }


}
