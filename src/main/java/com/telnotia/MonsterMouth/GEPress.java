/*
 * Holds one press (its type, button and x, y coordinates), overwritten in place by Set so that an
 * instance can be reused.
 */
package com.telnotia.MonsterMouth;

/**
 * Stores one press event (up, down or move).
 */
class GEPress {
	private float m_fPressCoords[] = new float[2];
	private int m_nButton;
	private int m_nPressType;

	
	public int	GetButton() {
		return m_nButton;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public float[] GetPressCoords() {
		return m_fPressCoords;
	}
	
	public int GetPressType() {
		return m_nPressType;
	}
	
	public void	Set( int nPressType, int nButton, float fX, float fY )
	{
		m_fPressCoords[0] = fX;
		m_fPressCoords[1] = fY;
		m_nButton		  = nButton;
		m_nPressType	  = nPressType;
	}
}
