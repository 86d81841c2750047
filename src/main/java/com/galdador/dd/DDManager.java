/*
 * Caches data definitions in two shared maps: field definitions keyed by their DD-map key, and
 * per-program DDObjects keyed by PROGRAM_CD. Loaders fill these maps. getDDField loads a missing
 * program's JSON file through checkLoadDDObject. It then collects the requested screen's blocks,
 * gathers their field rows and lays each row over the matching field definition. getProgram,
 * getScreenNames and getBlock only read the cached DDObject, so they return empty results until
 * the program has been loaded by getDDField or an explicit load. Callers share one instance
 * through getInstance.
 */
package com.galdador.dd;

import com.galdador.dd.bean.DDField;
import com.galdador.dd.bean.DDObject;
import com.galdador.dd.impl.DDJsonLoaderImpl;

import gov.fdc.library.env.ApEnv;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DDManager {

	Logger log = Logger.getLogger(DDManager.class);

	private static DDManager manager = new DDManager();

	/**
	 * Entries are looked up by COLUMN_CD in getDDField; the synchronized wrapper guards single get
	 * and put calls.
	 */
	private volatile Map<String, DDField> ddFieldMap = Collections.synchronizedMap(new HashMap<String, DDField>());

	/**
	 * Holds one DDObject per PROGRAM_CD; a later load for the same code replaces the earlier
	 * object.
	 */
	private volatile Map<String, DDObject> ddObjMap = Collections.synchronizedMap(new HashMap<String, DDObject>());

	public static DDManager getInstance() {
		return manager;
	}

	public String toString() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("(#").append(this.hashCode()).append(")DDManager{").append("\n");
		sbuf.append(" ddFieldMap.size : ").append(ddFieldMap.size()).append("\n");
		sbuf.append(" ddObjMap.size : ").append(ddObjMap.size()).append("\n");
		sbuf.append("}\n");
		return sbuf.toString();
	}

	/**
	 * Copies each DD-map entry into a new DDField. A key loaded again is overwritten, and keys
	 * missing from the new load are kept. Locks on the shared instance, the same lock as
	 * loadDDObject.
	 */
	public void loadDDField(DDLoader loader) {
		synchronized (manager) {
			DDObject ddObj = loader.load();
			for (Map.Entry<String, Map<String, String>> e : ddObj.getDdMap().entrySet()) {
				DDField ddField = new DDField();
				ddField.putAll(e.getValue());
				ddFieldMap.put(e.getKey(), ddField);
			}
		}
	}

	public void loadDDObject(DDLoader loader) {
		synchronized (manager) {
			DDObject ddObj = loader.load();
			loadDD(ddObj);
		}
	}

	/**
	 * Not locked, unlike loadDDObject; the object is stored under its program map's PROGRAM_CD.
	 */
	public void loadDD(DDObject ddObj) {
		if (this.ddObjMap.get(ddObj.getProgramMap().get("PROGRAM_CD")) != null) {
			this.ddObjMap.remove(ddObj.getProgramMap().get("PROGRAM_CD"));
		}
		this.ddObjMap.put(ddObj.getProgramMap().get("PROGRAM_CD"), ddObj);
	}

	/**
	 * Never triggers a load; an uncached program gives a new empty map.
	 */
	public Map<String, String> getProgram(String programCd) {
		DDObject ddObject = this.ddObjMap.get(programCd);
		if (ddObject != null) {
			return ddObject.getProgramMap();
		}
		return new HashMap<String, String>();
	}

	/**
	 * Checks twice for the entry, under two locks, so concurrent callers read the file once. A
	 * missing file or a failed load is only logged, so the entry stays absent and the next call
	 * tries again. programCd needs at least three characters, or substring throws before the try
	 * block.
	 */
	public void checkLoadDDObject(String programCd) {
		synchronized (this) {
			if (this.ddObjMap.get(programCd) == null) {
				synchronized (DDManager.class) {
					if (this.ddObjMap.get(programCd) == null) {
						String systemCd = programCd.substring(0, 3).toLowerCase();
						// Built as web root plus loader location plus the lower-cased code, e.g.
						// ABC123 gives ...abc123.validate.json.
						String loadPath = ApEnv.get("web.realPath.root") + ApEnv.get("dd.loader.location")
								+ programCd.toLowerCase() + ".validate.json";
						this.log.info(" ### try reload DDObject..., system[" + systemCd + "], programCd["
								+ programCd + "], path[" + loadPath + "] ###");
						try {
							File ddObjectFile = new File(loadPath);
							if (ddObjectFile.exists()) {
								getInstance().loadDDObject(new DDJsonLoaderImpl(ddObjectFile));
							} else {
								this.log.warn(" ### dd file not exists!, system[" + systemCd + "], path["
										+ loadPath + "] ###");
							}
						} catch (Exception e) {
							e.printStackTrace();
							this.log.warn(" ### load DDObject Fail!, system[" + systemCd + "], path["
									+ loadPath + "] ###", e);
						}
					}
				}
			}
		}
	}

	/**
	 * A null or empty blockCd selects every block of the screen. Blocks whose BLOCK_NM is null or
	 * empty are skipped.
	 */
	public List<DDField> getDDField(String programCd, String screenCd, String blockCd) {
		DDObject ddObject = this.ddObjMap.get(programCd);
		if (ddObject == null) {
			checkLoadDDObject(programCd);
			ddObject = this.ddObjMap.get(programCd);
		}
		if (ddObject != null) {
			List<String> _blocks = new ArrayList<String>();
			for (Map.Entry<String, Map<String, String>> e : ddObject.getScreenBlockMap().entrySet()) {
				String _SCREEN_CD;
				String _BLOCK_NM;
				if ((e.getValue().get("BLOCK_NM") != null)
						&& (!"".equalsIgnoreCase(e.getValue().get("BLOCK_NM")))) {
					_BLOCK_NM = e.getValue().get("BLOCK_NM").trim();
					_SCREEN_CD = e.getValue().get("SCREEN_CD").trim();
					if (_SCREEN_CD.equals(screenCd)) {
						if ((blockCd == null) || (blockCd.length() <= 0)) {
							// Block keys join screen and block, e.g. S01 and B1 give S01_B1, and
							// must match blockFieldMap keys exactly.
							_blocks.add(_SCREEN_CD + "_" + _BLOCK_NM);
						} else if (_BLOCK_NM.equals(blockCd)) {
							_blocks.add(_SCREEN_CD + "_" + _BLOCK_NM);
						}
					}
				}
			}
			// Rows are gathered in the order of _blocks, so a field listed in two blocks appears
			// twice.
			List<Map<String, String>> fieldSet = new LinkedList<Map<String, String>>();
			for (String blockName : _blocks) {
				for (Map.Entry<String, List<Map<String, String>>> e : ddObject.getBlockFieldMap().entrySet()) {
					if (blockName.equals(e.getKey())) {
						List<Map<String, String>> fieldList = e.getValue();
						fieldSet.addAll(fieldList);
					}
				}
			}
			List<DDField> rtn = new ArrayList<DDField>();
			for (Map<String, String> blockFieldDataMap : fieldSet) {
				String fieldCd = blockFieldDataMap.get("COLUMN_CD");
				if (this.ddFieldMap.get(fieldCd) != null) {
					// field-level definition first, then block-level values override it
					DDField ddField = this.ddFieldMap.get(fieldCd);
					// Copying into a Hashtable means a null key or value in either map throws
					// NullPointerException.
					Map<String, String> dataMap = new Hashtable<String, String>();
					for (Map.Entry<String, String> e : ddField.entrySet()) {
						dataMap.put(e.getKey(), e.getValue());
					}
					for (Map.Entry<String, String> e : blockFieldDataMap.entrySet()) {
						dataMap.put(e.getKey(), e.getValue());
					}
					DDField newDDField = new DDField();
					newDDField.putAll(dataMap);
					rtn.add(newDDField);
				} else {
					// With no field definition for COLUMN_CD, the block row is used as it is.
					DDField newDDField = new DDField();
					newDDField.putAll(blockFieldDataMap);
					rtn.add(newDDField);
				}
			}
			return rtn;
		}
		// Reached when the program is still uncached after the load attempt.
		return new ArrayList<DDField>();
	}

	/**
	 * Returns distinct trimmed SCREEN_CD values; the HashSet leaves their order undefined. Does
	 * not load the program.
	 */
	public List<String> getScreenNames(String programCd) {
		DDObject ddObject = this.ddObjMap.get(programCd);
		if (ddObject != null) {
			Set<String> set = new HashSet<String>();
			for (Map.Entry<String, Map<String, String>> e : ddObject.getScreenBlockMap().entrySet()) {
				String _SCREEN_CD = e.getValue().get("SCREEN_CD").trim();
				set.add(_SCREEN_CD);
			}
			return new ArrayList<String>(set);
		}
		return new ArrayList<String>();
	}

	/**
	 * Maps each trimmed BLOCK_NM to its raw block row for the screen, in the screen-block map's
	 * order. A repeated name keeps the last row. Unlike getDDField, blank names are not skipped
	 * here.
	 */
	public Map<String, Map<String, String>> getBlock(String programCd, String screenCd) {
		DDObject ddObject = this.ddObjMap.get(programCd);
		if (ddObject != null) {
			Map<String, Map<String, String>> rtnMap = new LinkedHashMap<String, Map<String, String>>();
			for (Map.Entry<String, Map<String, String>> e : ddObject.getScreenBlockMap().entrySet()) {
				String _SCREEN_CD = e.getValue().get("SCREEN_CD").trim();
				String _BLOCK_NM = e.getValue().get("BLOCK_NM").trim();
				if (_SCREEN_CD.equals(screenCd)) {
					rtnMap.put(_BLOCK_NM, e.getValue());
				}
			}
			return rtnMap;
		}
		return new LinkedHashMap<String, Map<String, String>>();
	}
}
