/*
 * Lets the user pick a province, city and district from three XML files in the assets and returns
 * the three chosen names. initData parses all three files before initView builds the spinners,
 * because the adapters are filled from the parsed lists. Choosing a province refills the city
 * spinner, which in turn refills the district spinner; choosing a city refills only the districts.
 * Each level is linked to its parent through a numeric parent ID kept by AddressHandler.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.service.XmlParserHandler;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 选择地区：返回 211，附省、市、区名称
 */
public class SelectAddress extends Activity {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spDistrict;
	private Button btnConfirm;

	private AddressHandler provinces;
	private AddressHandler cities;
	private AddressHandler districts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_address);
		initData();
		initTitleBar();
		initView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}

	private void initData() {
		provinces = parse("province_data.xml");
		cities = parse("city_data.xml");
		districts = parse("district_data.xml");
	}

	private void initTitleBar() {
		btnBack = (LinearLayout) findViewById(R.id.titleBar_btnBack);
		btnBack.setOnClickListener(viewClick);
		tvTitle = (TextView) findViewById(R.id.titleBar_tvTitle);
		tvTitle.setText("选择地区");
	}

	private void initView() {
		spProvince = (Spinner) findViewById(R.id.id_province);
		spCity = (Spinner) findViewById(R.id.id_city);
		spDistrict = (Spinner) findViewById(R.id.id_district);
		// Provinces carry no parent attribute, so parentIds stays empty and getNames returns every
		// name; the 0 argument has no effect.
		spProvince.setAdapter(createAdapter(provinces.getNames(0)));
		spProvince.setOnItemSelectedListener(itemSelected);
		spCity.setOnItemSelectedListener(itemSelected);
		showCities((String) spProvince.getSelectedItem());
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(viewClick);
	}

	/**
	 * Any parsing or asset error is only printed, and the handler is returned with whatever it
	 * collected, so a missing file leads to an empty spinner rather than a crash.
	 */
	private AddressHandler parse(String file) {
		AddressHandler handler = new AddressHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(getAssets().open(file), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handler;
	}

	private ArrayAdapter<String> createAdapter(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void showCities(String province) {
		// A province's ID is its position in the full list plus one, e.g. the third province
		// (index 2) selects cities whose parent ID is 3. indexOf uses the first match and gives -1
		// for a null or unknown name, which becomes ID 0.
		spCity.setAdapter(createAdapter(cities.getNames(provinces.getDataList().indexOf(province) + 1)));
		showDistricts((String) spCity.getSelectedItem());
	}

	private void showDistricts(String city) {
		spDistrict.setAdapter(createAdapter(districts.getNames(cities.getDataList().indexOf(city) + 1)));
	}

	AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the province spinner is compared; any other source, in practice the city
			// spinner since the district spinner has no listener, refreshes the districts.
			if (parent == spProvince) {
				showCities((String) spProvince.getSelectedItem());
			} else {
				showDistricts((String) spCity.getSelectedItem());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar_btnBack:
				finish();
				break;
			case R.id.btn_confirm:
				Intent intent = new Intent();
				// Each getSelectedItem is null when its spinner's list is empty, and that null is
				// what goes into the extra.
				intent.putExtra("ProviceName", (String) spProvince.getSelectedItem());
				intent.putExtra("CityName", (String) spCity.getSelectedItem());
				intent.putExtra("DistrictName", (String) spDistrict.getSelectedItem());
				setResult(211, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 名称列表之外再记下每项的上级ID（第三个属性 PID/CID），第 i 项的ID为 i+1
	 */
	static class AddressHandler extends XmlParserHandler {
		/**
		 * Parent IDs in element order; getNames pairs parentIds.get(i) with getDataList().get(i),
		 * so the two lists must grow in step for the filter to be right.
		 */
		private List<Integer> parentIds = new ArrayList<Integer>();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Elements with two or fewer attributes add nothing; a non-numeric third attribute
			// throws NumberFormatException, which parse catches.
			if (attributes.getLength() > 2) {
				parentIds.add(Integer.valueOf(attributes.getValue(2)));
			}
		}

		/** 上级ID为 parentId 的名称；省份文件无上级，parentId 不起作用 */
		List<String> getNames(int parentId) {
			List<String> names = new ArrayList<String>();
			List<String> all = getDataList();
			for (int i = 0; i < all.size(); i++) {
				// parentIds.get(i) is unboxed before it is compared with the int, so this compares
				// values, not Integer identity.
				if (parentIds.isEmpty() || parentIds.get(i) == parentId) {
					names.add(all.get(i));
				}
			}
			return names;
		}
	}
}
