package com.eltelin.lockmarket.arcmenu;

/**
 * description:<br/>
 * 角度计算器
 */
public interface AngleCalculator {
	/**
	 * 计算所有菜单项的角度
	 * @param startAngle 起始角度
	 * @param count 菜单项个数
	 * @param sweepAngle 总角度
	 * @return 包含所有菜单项应该处于的角度
	 */
    float[] computeAngles(float startAngle,int count,float sweepAngle);

}
