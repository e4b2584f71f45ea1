/*
 * Builds a readable copy of one Villiyatu row. The constructor passes each encrypted string column
 * through MiddleWare.decrypt and keeps the result, along with an index the caller supplies, and
 * the getters only read those fields back.
 */
package com.drataza.modal;

import com.drataza.core.MiddleWare;
import com.drataza.tables.Villiyatu;

public class UlVilliyatu {
	private String VILLIYATU_EN;
	private String KUZHU_EN;
	private String GOVT_ID;
	private String KULUKAL_EN;
	private String KULUKAL_THETHI;
	private String KULUKAL_NEARAM;
	private String VILLAI;
	private int NEARAM_VINADIGAL;
	private String KUZHU_PEYAR;
	private String VILAIYATU_PEYAR ;
	private String VALIDITY;
	private String VILAMPARA_PEYAR;
	/**
	 * Position given by the caller; it is not read from the row.
	 */
	private int index;
	/**
	 * Decrypts the fields in the order below. If any step throws, the empty catch swallows it, so
	 * the object is still returned but every later field stays null, or 0 for the int.
	 */
	public UlVilliyatu(int i,Villiyatu villiyatu){
		try {
			index=i;
			VILLIYATU_EN= MiddleWare.decrypt(villiyatu.VILLIYATU_EN);
			KUZHU_EN= MiddleWare.decrypt(villiyatu.KUZHU_EN);
			// The field name differs from the source column: GOVT_ID comes from ARASU_EN.
			GOVT_ID= MiddleWare.decrypt(villiyatu.ARASU_EN);
			KULUKAL_EN= MiddleWare.decrypt(villiyatu.KULUKAL_EN);
			KULUKAL_THETHI= MiddleWare.decrypt(villiyatu.KULUKAL_THETHI);
			KULUKAL_NEARAM= MiddleWare.decrypt(villiyatu.KULUKAL_NEARAM);
			VILLAI= MiddleWare.decrypt(villiyatu.VILLAI);
			// The only value copied as is; the int column is never passed to decrypt.
			NEARAM_VINADIGAL=villiyatu.NEARAM_VINADIGAL;
			KUZHU_PEYAR= MiddleWare.decrypt(villiyatu.KUZHU_PEYAR);
			VILAIYATU_PEYAR= MiddleWare.decrypt(villiyatu.VILAIYATU_PEYAR);
			// VALIDITY is filled from the SELLUPATIAGUM column.
			VALIDITY= MiddleWare.decrypt(villiyatu.SELLUPATIAGUM);
			VILAMPARA_PEYAR= MiddleWare.decrypt(villiyatu.VILAMPARA_PEYAR);
		}catch (Exception e){}
	}
	public String getGOVT_ID(){return GOVT_ID;}
	public int getNEARAM_VINADIGAL(){return NEARAM_VINADIGAL;}
	public String getKULUKAL_EN(){return KULUKAL_EN;}
	public String getKULUKAL_NEARAM(){return KULUKAL_NEARAM;}
	public String getKULUKAL_THETHI(){return KULUKAL_THETHI;}
	public String getKUZHU_EN(){return KUZHU_EN;}
	public String getKUZHU_PEYAR(){return KUZHU_PEYAR;}
	public String getVALIDITY(){return VALIDITY;}
	public String getVILAIYATU_PEYAR(){return VILAIYATU_PEYAR;}
	public String getVILAMPARA_PEYAR(){return VILAMPARA_PEYAR;}
	public String getVILLAI(){return VILLAI;}
	public String getVILLIYATU_EN(){return VILLIYATU_EN;}
	public int getIndex(){return index;}

}
