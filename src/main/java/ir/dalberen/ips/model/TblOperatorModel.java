/*
 * Serializable data holder for one operator: login credentials, display name, device identifier,
 * session token, active and agent-master flags, and the agent it belongs to. Each accessor reads
 * or writes one field with no checks.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;

public class TblOperatorModel implements Serializable
{
	private String fldUserName,
			fldPassword,
			fldName,
			fldOperatorId,
			fldDeviceImei,
			token;
	private boolean fldIsActive,
			fldIsAgentMaster;
	
	private int fldAgentId;

	/**
	 * Starts as an empty TblAgentModel instance rather than null, so getFldAgent returns a usable
	 * object until setFldAgent is passed null.
	 */
	private TblAgentModel fldAgent = new TblAgentModel();

	/**
	 * Boxed and given no setter in this class, so getUserID returns null unless something writes
	 * the field directly.
	 */
	private Integer UserID;

	public String getFldUserName()
	{
		return fldUserName;
	}

	public void setFldUserName(String fldUserName)
	{
		this.fldUserName = fldUserName;
	}

	public String getFldPassword()
	{
		return fldPassword;
	}

	public void setFldPassword(String fldPassword)
	{
		this.fldPassword = fldPassword;
	}

	public String getFldOperatorId()
	{
		return fldOperatorId;
	}

	public void setFldOperatorId(String fldOperatorId)
	{
		this.fldOperatorId = fldOperatorId;
	}

	public int getFldAgentId()
	{
		return fldAgentId;
	}

	public void setFldAgentId(int fldAgentId)
	{
		this.fldAgentId = fldAgentId;
	}

	public String getFldName()
	{
		return fldName;
	}

	public void setFldName(String fldName)
	{
		this.fldName = fldName;
	}

	public boolean isFldIsActive()
	{
		return fldIsActive;
	}

	public void setFldIsActive(boolean fldIsActive)
	{
		this.fldIsActive = fldIsActive;
	}

	public String getFldDeviceImei()
	{
		return fldDeviceImei;
	}

	public void setFldDeviceImei(String fldDeviceImei)
	{
		this.fldDeviceImei = fldDeviceImei;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public TblAgentModel getFldAgent()
	{
		return fldAgent;
	}

	public void setFldAgent(TblAgentModel fldAgent)
	{
		this.fldAgent = fldAgent;
	}
	
	public boolean getFldIsAgentMaster()
	{
		return fldIsAgentMaster;
	}
	
	public void setFldIsAgentMaster(boolean fldIsAgentMaster)
	{
		this.fldIsAgentMaster = fldIsAgentMaster;
	}
	
	public Integer getUserID()
	{
		return UserID;
	}

	@Override
	public String toString()
	{
		// Adds the user name in parentheses only when it is neither null nor empty: name "Desk 3"
		// with user name "op3" gives "Desk 3 (op3)", while an empty user name gives just "Desk 3".
		// A null fldName prints as "null" through concatenation.
		return fldName + (fldUserName == null || fldUserName.equals("") ? "" :  " (" +fldUserName + ")");
	}
}
