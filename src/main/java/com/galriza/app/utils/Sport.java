/*
 * Static pedometer formulas with no shared state: distance from step count and a stride derived
 * from height, calorie estimates that scale weight by step-rate and height factors, conversions
 * from calories back to steps, and integer buckets for activity and sleep levels.
 */
package com.galriza.app.utils;

public class Sport {

	//SEXP true 为BOY
	public static int Distance(int step,boolean SEXP,int HT)
	{
		// 跨度 基础数据
		float VSL = 0, BSL = 0;
		// 计算跨度系数 步频： 少于80 ， 80到90 ，  90-120, 120-162, 162-198, 198以上
		if (SEXP == true) {
			// Base stride is 85% of HT when SEXP is true and 80% otherwise, in whatever unit HT
			// uses.
			BSL = (float) (HT * 0.85);
		} else {
			BSL = (float) (HT * 0.80);
		}
		// 计算不同步频下的跨度
		if (step < 80) {
			VSL = (float) (BSL * 0.40);
		}
		if (step >= 80 && step < 90) {
			VSL = (float) (BSL * 0.50);
		}
		if (step >= 90 && step < 120) {
			// With HT 170 and SEXP true, BSL is 144.5; step 100 gives VSL = 72.25 + 0.007*100 =
			// 72.95, so the result is (int)(100*72.95) = 7295.
			VSL = (float) (BSL * 0.50 + 0.007 * (step - 90) * (step - 90));
		}
		if (step >= 120 && step < 162) {
			VSL = (float) (BSL * 0.55 + 0.02 * (step - 120) * (step - 120));
		}
		if (step >= 162 && step < 198) {
			// The squared term is measured from 180, so within this band the stride is largest at
			// step 180.
			VSL = (float) (BSL * 0.55 - 0.02 * (step - 180) * (step - 180));
		}
		if (step >=198) {
			VSL = (float) (BSL * 0.95);
		}
		// 返回步数乘以跨度
		return (int)(step *VSL);
	}

	public static  int kCalToStep(float kCal,int weight) {
		// This computes kCal*2000/weight, e.g. 30 kCal at weight 60 gives 1000. Weight 0 gives a
		// float infinity, which the cast turns into Integer.MAX_VALUE.
		return (int)(kCal/(weight/2000f));
	}
	// 低级计步系数
	public static int KcalMethod1(int Weight, int step) {
		return (int)(Weight/200f*step);
	}

	// 中级计步系数
	public static int KcalMethod2(int Weight, int step) {
		float K = 0;
		// Halves the step count with integer division; the factor buckets below apply to that
		// half.
		int stepC = step / 2;
		if (stepC <= 40) {
			K = 0.8f;
		}
		if (stepC >= 41 && stepC <= 50) {
			K = 0.9f;
		}
		if (stepC >= 51 && stepC <= 60) {
			K = 1.0f;
		}
		if (stepC >= 61 && stepC <= 70) {
			K = 1.1f;
		}
		if (stepC >= 71 && stepC <= 80) {
			K = 1.2f;
		}
		// stepC 80 also matches the bucket above, and this later test wins, so K is 1.3.
		if (stepC >= 80) {
			K = 1.3f;
		}
		// Step 110 gives stepC 55 and K 1.0, so weight 60 yields (int)(0.3*1.0*110) = 33.
		return (int)(Weight/200f*K*step);
	}

	// 储级姿势计步系数
	public static int KcalMethod3(int Weight, int step, int HT) {
		float K = 0;
		float H = 0;
		int stepC = step / 2;

		if (HT < 155) {
			H = 0.9f;
		}
		if (HT >= 155 && HT <= 175) {
			H = 1.0f;
		}
		// HT 175 matches both of the first two ranges and ends with 1.1; likewise HT 195 ends with
		// 1.2.
		if (HT >= 175 && HT <= 195) {
			H = 1.1f;
		}
		if (HT >= 195) {
			H = 1.2f;
		}

		if (stepC <= 40) {
			K = 0.8f;
		}
		if (stepC >= 41 && stepC <= 50) {
			K = 0.9f;
		}
		if (stepC >= 51 && stepC <= 60) {
			K = 1.0f;
		}
		if (stepC >= 61 && stepC <= 70) {
			K = 1.1f;
		}
		if (stepC >= 71 && stepC <= 80) {
			K = 1.2f;
		}
		if (stepC >= 80) {
			K = 1.3f;
		}
		
		// This divides by 2000, not 200. Weight 60, step 110 and HT 170 give
		// (int)(0.03*1.0*1.0*110) = 3.
		return (int)(Weight/2000f *K * H * step);
	}
	
	// 计算传入步频是什么状态，静止，步行，跑步
	public static int StepType(int step,float min) {
		
		// Thresholds scale with min; for min 1.5, under 90 returns 1, 90 to 179 returns 2, and 180
		// up returns 3. 0 is returned only when no comparison holds, such as for a NaN min.
		if (step<60* min) {
			return 1;
		}
		if (step>=60*min && step<120*min ) {
			return 2;
		}
		if (step>=120*min)
		{
			return 3;
		}
		return 0;
	}


	// 计算传入的步频数，睡姿模式
	public static int sleepType(int step)
	{
		if (step == 0) {
			return 1	;			
		}
		if (step>=1 && step<=4) {
			return 2;
		}
		if (step>=5 && step<=12) {
			return 3;
		}
		if (step>12) {
			return 5;
		}
		// Only a negative step count reaches this line.
		return 0;
		
	}
	// 跑步卡路里转成步行步数
	public static int RunKcal2WalkSteps(Float result, int weight,int HT) {
		float K = 1.2f;
		float H = 1.0f;		
		// A null result throws here while unboxing; zero or negative results give 0 steps.
		if(result<=0)
		{
			return 0;
		}
		if (HT < 155) {
			H = 0.9f;
		}
		if (HT >= 155 && HT <= 175) {
			H = 1.0f;
		}
		if (HT >= 175 && HT <= 195) {
			H = 1.1f;
		}
		if (HT >= 195) {
			H = 1.2f;
		}
		// Result 36, weight 60 and HT 170 give 36/1.2/1.0/0.3 = 100 steps.
		return (int)(result/K/H/(weight/200f));
	}
}
