/*
 * Sets up the visit screen for the customer in config.mycust: it sets the title, wires the drawer
 * to the action bar and enables or disables the drawer items from that customer's stored visit
 * flag. Picking an item goes through selectDrawerItem, which sets config.Tcoltrans before creating
 * the form, hides the shared save button and swaps the form in synchronously. The forms depend on
 * that order, since they read config.Tcoltrans as they are created. The drawer opens at start
 * because flContent stays empty until an item is picked.
 */
package sydavex.mds.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import sydavex.mds.R;
import sydavex.mds.clsumum.config;

/**
 * Visit of the customer picked in ListCustomer. The drawer nvDrawer opens the visit forms in
 * flContent, each under its config.Tcoltrans; the forms share the save button fabsavecamera.
 */
public class MenuListCustomer extends AppCompatActivity {

    /**
     * Public so code outside the activity can reach the drawer's menu items.
     */
    public NavigationView nvDrawer;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_list_customer);
        setTitle(config.mycust.get_namaCust());

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the action bar's home button; syncState after adding the
        // listener makes the indicator match the drawer's closed state.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.drawer_open, R.string.drawer_close);
        mDrawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        nvDrawer = (NavigationView) findViewById(R.id.nvView);
        nvDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                selectDrawerItem(menuItem);
                return true;
            }
        });

        // The stored flag disables the items as the forms' saves do: "0" (not visited) leaves
        // only Tidak Dikunjungi and Sinkronisasi, "1" (visited) disables Tidak Dikunjungi.
        String aflag = config.custflagAdapter.CustFlagStatus(config.mycust.get_idCust());
        // Any flag other than "0" or "1", such as null when the customer has no record, leaves
        // every item enabled.
        Menu nav_Menu = nvDrawer.getMenu();
        if ("0".equals(aflag)) {
            nav_Menu.findItem(R.id.nav_TampakDepan_fragment).setEnabled(false);
            nav_Menu.findItem(R.id.nav_Cleaning_fragment).setEnabled(false);
            nav_Menu.findItem(R.id.nav_DisplayProduk_fragment).setEnabled(false);
            nav_Menu.findItem(R.id.nav_POSMaterial_fragment).setEnabled(false);
            nav_Menu.findItem(R.id.nav_InfoLain_fragment).setEnabled(false);
        }
        if ("1".equals(aflag)) {
            nav_Menu.findItem(R.id.nav_TidakDikunjungi_fragment).setEnabled(false);
        }
        mDrawer.openDrawer(GravityCompat.START);
    }

    /**
     * The tampak depan item and any unlisted id fall to default. Both camera forms use
     * CameraFragment and differ only by Tcoltrans. Sinkronisasi leaves Tcoltrans at its previous
     * value.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        Fragment afragment;
        switch (menuItem.getItemId()) {
            case R.id.nav_TidakDikunjungi_fragment:
                config.Tcoltrans = "tidak dikunjungi";
                afragment = new CameraFragment();
                break;
            case R.id.nav_DisplayProduk_fragment:
                config.Tcoltrans = "display produk";
                afragment = new DisplayProduk();
                break;
            case R.id.nav_Cleaning_fragment:
                config.Tcoltrans = "cleaning";
                afragment = new Cleaning();
                break;
            case R.id.nav_POSMaterial_fragment:
                config.Tcoltrans = "pos material";
                afragment = new POSMaterial();
                break;
            case R.id.nav_InfoLain_fragment:
                config.Tcoltrans = "info lain";
                afragment = new InfoLain();
                break;
            case R.id.nav_Sinkronisasi_fragment:
                afragment = new Singkronisasi();
                break;
            default:
                config.Tcoltrans = "tampak depan";
                afragment = new CameraFragment();
                break;
        }
        ((FloatingActionButton) findViewById(R.id.fabsavecamera)).setVisibility(View.GONE);
        // commitNow attaches the form before the method returns, so
        // findFragmentById(R.id.flContent) finds it right after the item is picked.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, afragment).commitNow();
        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        mDrawer.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button (opening and closing the drawer); any other item goes
        // to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
