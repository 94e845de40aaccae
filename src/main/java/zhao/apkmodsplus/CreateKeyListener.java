/*
 * Turns the filled new-key form into a KeyCreateTask run. It splits the algorithm choice, makes
 * sure the key folder exists, and passes the form values together with a KeyParams built from the
 * name fields.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.signing.KeyParams;

/**
 * OK of the new-key dialog: creates the keystore in AppPaths.keyStoreDir. The algorithm item reads
 * "ALGORITHM SIZE", e.g. "RSA 2048"; validity is in years.
 */
class CreateKeyListener implements DialogInterface.OnClickListener {
	final KeyManager manager;
	private final EditText commonName, unit, organization, city, path, storePw, alias, keyPw, validity, country;
	private final Spinner algorithm;

	CreateKeyListener(KeyManager manager, EditText commonName, EditText unit, EditText organization, EditText city, EditText path, EditText storePw, EditText alias, EditText keyPw, Spinner algorithm, EditText validity, EditText country) {
		this.manager = manager;
		this.commonName = commonName;
		this.unit = unit;
		this.organization = organization;
		this.city = city;
		this.path = path;
		this.storePw = storePw;
		this.alias = alias;
		this.keyPw = keyPw;
		this.algorithm = algorithm;
		this.validity = validity;
		this.country = country;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The item must contain a space: "RSA 2048" gives [0] "RSA" and [1] "2048", passed as
		// algorithm and size.
		String[] algorithmAndSize = algorithm.getSelectedItem().toString().split(" ");
		// Created before the task starts so the new keystore can be written there; an existing
		// folder is left as it is.
		new java.io.File(AppPaths.keyStoreDir).mkdirs();
		KeyParams dn = new KeyParams(commonName.getText().toString(), unit.getText().toString(),
				organization.getText().toString(), city.getText().toString(), country.getText().toString());
		// The path field is a file name inside keyStoreDir. The task receives the arguments in
		// this order: store path, store password, alias, key password, algorithm, size, validity,
		// then the KeyParams.
		new KeyCreateTask(manager, FileOperation.CREATE_KEY).execute(AppPaths.keyStoreDir + "/" + path.getText(),
				storePw.getText().toString(), alias.getText().toString(), keyPw.getText().toString(),
				algorithmAndSize[0], algorithmAndSize[1], validity.getText().toString(), dn);
	}
}
