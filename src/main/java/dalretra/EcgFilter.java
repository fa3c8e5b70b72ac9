/*
 * Holds several single-channel filters that share one set of fields. configureRate loads an FIR
 * kernel and selectCoefficients a two-section IIR set into stateA to stateD; filterSample runs the
 * FIR history loop and applyStages the cascaded sections. initBuffers switches filterSample over
 * to processInterval, an integer baseline remover built on running window sums. setCutoff and
 * bandpassSample form a first-order high-pass with an optional threshold-triggered refractory
 * retune, and setupSmoother plus smoothSample wrap that high-pass into a forward-backward block
 * filter. segmentLength, writeIndex and windowSize are reused by several of these modes, so the
 * last configuration call decides their meaning.
 */
package dalretra;

final class EcgFilter 
{

    // Cascaded second-order sections; each stage takes five coefficients from stateA
    // and keeps two delay values in stateD.
    double applyStages(double value)
    {
        // Runs stageCount sections in series, each output feeding the next input; setCoefficients
        // sets stageCount to count/5, so the ten-value notch sets give two stages. stateD is
        // indexed with a stride of three, and stage i reads and writes stateD[3i] and
        // stateD[3i+1].
        for(int i = 0; i < stageCount; i++)
        {
            int feedback = i * 5 + 3;
            int delay = i * 3;
            // Direct form II: the internal value w is the input minus a1 times the last w minus a2
            // times the one before, where a1 and a2 are positions 3 and 4 of the stage's five
            // values.
            double partial = value - stateA[feedback + 0] * stateD[delay + 0];
            double stageInput = partial - stateA[feedback + 1] * stateD[delay + 1];
            // The output is b0·w + b1·w1 + b2·w2, using the delays before they shift.
            double stageOutput = stateA[i * 5 + 0] * stageInput + stateA[i * 5 + 1] * stateD[delay + 0] + stateA[i * 5 + 2] * stateD[delay + 1];
            // The delays shift only after the output has used their previous values; swapping
            // these two assignments would copy the new value into both slots.
            stateD[delay + 1] = stateD[delay + 0];
            stateD[delay + 0] = stageInput;
            value = stageOutput;
        }

        return value;
    }

    /**
     * Built in the constructor as 1 followed by 40 zeros; configureRate passes it as the feedback
     * array, and because filterSample never reads stateA[0] the loaded filter has no feedback
     * terms.
     */
    double buffer[];
    int counter = 0;
    /**
     * Number of consecutive calls with the last high-pass output above threshold needed to trigger
     * a refractory retune; setDetector replaces this default of 50.
     */
    int holdCount = 50;
    int resetPending = 0;
    int sampleCount;
    double gainFactor;
    double PI_VALUE = 3.14159265;
    private int delayCount;
    int refractoryFlag = 0;
    int detectActive = 0;
    double threshold;
    int detectCounter = 0;
    int holdLimit;
    float refractoryGain;
    int sumCounter = 0;
    /**
     * Static sets of ten values each, read by applyStages as two sections of b0, b1, b2, a1, a2;
     * they are grouped into coeffIX and loaded by selectCoefficients.
     */
    static double A0[] = {
        0.9793584006740987, 1.5159345722016897, 0.9793584006740987, 1.538960649636597, 0.9356907239132901, 0.9525952454476774, 1.4745082749023486, 0.9525952454476774, 1.449511626807614, 0.9301871389900892
    };
    static double B0[] = {
        0.9837746168018769, 1.1734812195337125, 0.9837746168018769, 1.206421070662761, 0.9346093824747054, 0.9483189951619495, 1.1311884977956732, 0.9483189951619495, 1.096563124218959, 0.9312633639006136
    };
    static double C0[] = {
        1.0017717883028319, -0.19644077619364012, 1.0017717883028319, -0.15872531949205956, 0.9658281199040835, 0.9641769722627548, -0.18906868313811342, 0.9641769722627548, -0.22665755238081498, 0.9659428137682115
    };
    static double D0[] = {
        1.0187902939715068, -1.6660203925461894, 1.0187902939715068, -1.6110243237184827, 0.982584519115307, 0.9646683072202119, -1.5775150994094902, 0.9646683072202119, -1.6311834497109035, 0.983004964741837
    };
    static double E0[] = {
        1.0138354567031227, -1.5025181819936313, 1.0138354567031227, -1.4574786572405598, 0.9826313886531739, 0.9693828537954399, -1.4366388090992046, 0.9693828537954399, -1.480831178893468, 0.9829580773851432
    };
    static double G0[] = {
        1.0185319420457997, -1.6481494318081602, 1.0185319420457997, -1.5932574294180473, 0.9821718817014864, 0.9645111733588778, -1.5607350901053776, 0.9645111733588778, -1.6143118096806375, 0.9825990662930155
    };
    static double H0[] = {
        1.0135699522267554, -1.4778380776226967, 1.0135699522267554, -1.4329183937129195, 0.9822202205437336, 0.9692329931129542, -1.4131924690187458, 0.9692329931129542, -1.457277191599147, 0.9825507088063096
    };
    static double I0[] = {
        1.0238352342124855, -1.9474887839819965, 1.0238352342124855, -1.8908514634624487, 0.9910331479054232, 0.9680792006186824, -1.8414324123757038, 0.9680792006186824, -1.8965480696200607, 0.9912740584817216
    };
    static double A1[] = {
        0.9750764402596196, 1.9149879265733531, 0.9750764402596194, 1.9204439344728004, 0.944696872619792, 0.9567784817188176, 1.8790519032629696, 0.9567784817188174, 1.8712895496980992, 0.9213193170025054
    };
    static double B1[] = {
        1.0072170023233258, -0.6788468324677934, 1.0072170023233258, -0.6300899744822288, 0.965677146661087, 0.9589644411443438, -0.6463254411099703, 0.9589644411443438, -0.6944903873666876, 0.966093828545405
    };
    static double C1[] = {
        1.010731489602117, -0.9091464758485154, 1.010731489602117, -0.8532759031186338, 0.9655924064743521, 0.9556299567992083, -0.8595830013976142, 0.9556299567992083, -0.9145017005360336, 0.9661786127368359
    };
    static double D1[] = {
        1.0220767917234244, -1.7404318200873585, 1.0220767917234244, -1.6788326952291615, 0.9825544585886518, 0.9615664070022453, -1.6373924008702492, 0.9615664070022453, -1.6972946259171533, 0.9830350390513947
    };
    static double E1[] = {
        1.027195912224521, -1.9766115562117035, 1.027195912224521, -1.9134480161086445, 0.9912282843459826, 0.9651129085045479, -1.857146533875818, 0.9651129085045479, -1.9184125203399112, 0.991491803473189
    };
    static double F0[] = {
        1.0239542625019389, -1.9523203188573188, 1.0239542625019389, -1.8956539917001896, 0.9912421978467485, 0.9681682773883741, -1.8459560834289046, 0.9681682773883741, -1.901097415121008, 0.9914778864688516
    };
    static double F1[] = {
        1.0191006888156127, -1.9016630061736566, 1.0191006888156127, -1.8547248924149848, 0.9912632638725536, 0.9727792801348545, -1.8152262975649875, 0.9727792801348545, -1.861124553177231, 0.9914568158819524
    };
    static double G1[] = {
        1.0218217140147399, -1.72564146544979, 1.0218217140147399, -1.6641389765911978, 0.9821409391708875, 0.9614059136268487, -1.6236119148072807, 0.9614059136268487, -1.6834301108105776, 0.9826300232569942
    };
    static double H1[] = {
        1.0189802790627396, -1.8948852095245217, 1.0189802790627394, -1.8479794061870927, 0.9910547547880498, 0.9726916364007839, -1.8088073273992828, 0.9726916364007837, -1.854676501415572, 0.9912524468178567
    };
    static double I1[] = {
        1.0270774430249086, -1.9726309045212926, 1.0270774430249086, -1.9094949022862142, 0.9910188838147387, 0.9650232334794132, -1.853448020760778, 0.9650232334794132, -1.9146898800471788, 0.9912883262452272
    };

	/**
	 * Count handed to setCoefficients by selectCoefficients; ten values give stageCount two.
	 */
	static int baseRate = 10;

    /**
     * FIR kernels for configureRate; each order field before an array holds that array's length
     * and is paired with it in iA.
     */
    int order17 = 17;

	double coeffB17NG1700CM[] = {-0.0031892758041532493, -0.004932604783501913, -0.006146157511962101, 0.0014097539849129077, 0.0274023504826373, 0.07440441577408811, 0.13228168296550744, 0.18076095446191415, 0.199716, 0.18076095446191415, 0.13228168296550744, 0.07440441577408816, 0.027402350482637308, 0.0014097539849129072, -0.006146157511962095, -0.004932604783501904, -0.0031892758041532493};

    int order15 = 15;

	double coeffA15NG1700CM[] = {-0.0019848977283016904, -0.00663367211192833, -0.013221993212304469, -0.004496946769315169, 0.04374926042992008, 0.13247677903237373, 0.2234894688461271, 0.262398, 0.22348946884612714, 0.13247677903237376, 0.043749260429920084, -0.0044969467693151705, -0.013221993212304472, -0.006633672111928332, -0.0019848977283016904};

    int order21 = 21;

	double coeffC21NG2000CM[] = {-0.0014104355956602505, -0.0033645756155500895, -0.00674888192542776, -0.009499671177277251, -0.00623670896685762, 0.00946875925145964, 0.0410773273764819, 0.08561131436315003, 0.13307538227839025, 0.16965509596067604, 0.183416, 0.16965509596067604, 0.13307538227839025, 0.08561131436315005, 0.0410773273764819, 0.009468759251459642, -0.006236708966857621, -0.009499671177277255, -0.006748881925427762, -0.0033645756155500904, -0.0014104355956602505};

    int order15b = 15;

	double coeffB15NG2000CM[] = {-0.0006184155006914943, 0.0021268651241162432, 0.0058842935333676795, 0.0006537718249292183, 0.007545453315645805, 0.08953925243309489, 0.23695924978385344, 0.3159, 0.2369592497838535, 0.08953925243309492, 0.007545453315645811, 0.0006537718249292135, 0.005884293533367679, 0.0021268651241162437, -0.0006184155006914943};

    int order5c = 5;

	double coeffC5NG4000CM[] = {0.0, 0.16908274649877356, 0.577546875, 0.2536241197481603, 1.5e-323};

    int order5b = 5;

	double coeffA5NG3000CM[] = {0.0, 0.16130291820056253, 0.59671875, 0.2419543773008438, 2.1716537831622375e-303};

    int order5 = 5;

	double coeffB5NG2000CM[] = {-0.0, 0.14616017624085242, 0.6346484375, 0.21924026436127864, -1e-323};

    int order11b = 11;

	double coeffB11NG3000CM[] = {-0.0, 0.007482318424595294, 0.04303989883163113, 0.1058783136190036, 0.1813460774415981, 0.269568, 0.2040143371217979, 0.12352469922217087, 0.05379987353953891, 0.01122347763689294, -0.0};

    int order11 = 11;

	double coeffA11NG4000CM[] ={-0.0, 0.0021697334976132784, 0.03557041965989567, 0.10366533899757013, 0.18961097473520755, 0.28715999999999997, 0.2133123465771085, 0.12094289549716516, 0.044463024574869586, 0.0032546002464199173, -0.0};

    int order9c = 9;

	double coeffC9NG5000CM[] = {-0.0, 0.013869380348662126, 0.0848382662616998, 0.19964325384540688, 0.34188, 0.23291712948630805, 0.10604783282712477, 0.020804070522993188, -5.29023259451106e-78};

    int order7 = 7;

	double coeffB7NG3100CM[] = {0.0029362720969824314, 0.008262460467251806, 0.1509016603090117, 0.6759000000000001, 0.1509016603090119, 0.008262460467251796, 0.0029362720969824314};

    int order9 = 9;

	double coeffD9NG2500CM[] = {0.0002907440527642872, -0.023081891377640613, -0.0023995301079416695, 0.2778064196523898, 0.5086360000000001, 0.2778064196523898, -0.00239953010794167, -0.023081891377640617, 0.0002907440527642872};

    int order9b = 9;

	double coeffE9NG3500CM[] = {-0.00665434679585119, -0.011483155563097685, 0.05902405873032216, 0.27048203851010955, 0.4048800000000001, 0.2704820385101096, 0.059024058730322175, -0.011483155563097688, -0.00665434679585119};

    int order21b = 21;

	double coeffH21NG1500CM[] = {-0.002452928442816805, -0.002506381299276356, -0.0019845878578443684, 0.0018206679582079457, 0.011942122234963708, 0.03025035028575129, 0.05616760003500378, 0.08619817338489343, 0.11458854931193808, 0.13496621912400203, 0.14238, 0.13496621912400203, 0.11458854931193808, 0.08619817338489344, 0.05616760003500378, 0.030250350285751296, 0.011942122234963711, 0.0018206679582079466, -0.0019845878578443692, -0.0025063812992763565, -0.002452928442816805};

    int order21c = 21;

	double coeffF21NG1500CM[] = {-0.0, -0.0010068874128419316, 0.0011417513901833829, 0.007523389490639671, 0.018717771625301596, 0.03465545629813599, 0.05455049896427567, 0.07693211246576467, 0.09977658280894332, 0.12072649433893323, 0.14423999999999998, 0.12743352180220732, 0.10601261923450228, 0.08242726335617645, 0.05909637387796531, 0.038121001927949594, 0.021057493078464294, 0.008777287739079617, 0.0014271892377292284, -0.0015103311192628973, -8.208168162e-314};

	/**
	 * Tap counts matching kernels entry for entry, filled in the constructor; configureRate passes
	 * iA[k][j] as the count so setCoefficients copies exactly the kernel's length.
	 */
	int iA[][];

    int order30 = 30;

	double coeffE30NG2000CM[] = {-0.0, -0.0010995596587929884, -0.0013360380705010049, -0.00029684929594184836, 0.002366254193697171, 0.006897921440578701, 0.013406569083021028, 0.02184153506258822, 0.03198246021855609, 0.0434423888636222, 0.05568497691322878, 0.06805502920225771, 0.07982045231583472, 0.09022270084679831, 0.098532, 0.10410311636169035, 0.0931238610351405, 0.08042867087539549, 0.06682197229587454, 0.053096253055538244, 0.03997807527319511, 0.028081973651899142, 0.017875425444028037, 0.009657090016810182, 0.003549381290545757, -0.0004947488265697473, -0.0026720761410020098, -0.0032986789763789653, -0.00277186520967927, -0.0015280024597084283};

    int order40 = 40;

	double coeffG40NG2000CM[] = {-0.0, -0.0006327191276638035, -0.0009458717153695501, -0.0008146358593338211, -0.0001242627829101386, 0.0012234319325506902, 0.003304058789405502, 0.006165422075354716, 0.009823332691101362, 0.0142586935617199, 0.01941603359566965, 0.025203605696068537, 0.031495097453285735, 0.03813293272656641, 0.04493307142306358, 0.05169114653670209, 0.0581897149737978, 0.06420634471406035, 0.06952221794294282, 0.0739309, 0.07724690882549202, 0.07176003232747921, 0.06546342934552253, 0.058583299408262374, 0.05135208162635838, 0.043999537761422784, 0.03674428036216669, 0.029786079458990086, 0.02329924031480358, 0.01742729213099099, 0.012279165863876703, 0.007926971239741778, 0.004405411719207337, 0.001712804705570966, -0.00018639417436520792, -0.0013577264322230352, -0.0018917434307391002, -0.0018981573829914104, -0.0014994223296254674, -0.000824053937683434};

    int order40b = 40;

	double coeffF40NG1500CM[] = {-0.0, -0.000262988605043032, -0.00014061331986621662, 0.0004473205269734688, 0.0015685645935037676, 0.0032750528710292917, 0.005599994670525161, 0.008555555493415985, 0.012131227170395704, 0.016292965814176066, 0.020983150084299202, 0.026121383894644735, 0.031606137990081884, 0.03731719481960408, 0.04311883190309651, 0.048863651475979236, 0.05439693959581113, 0.059561417014331444, 0.06420222774254367, 0.06817199999999998, 0.07133580860282629, 0.06656864254542927, 0.061196557045287515, 0.055378805006109796, 0.0492786650321103, 0.04305830171492778, 0.03687382765509553, 0.030870726420943774, 0.025179780101159042, 0.01991362488399297, 0.015164033962994629, 0.010999999920106267, 0.007466659560700215, 0.0045850740194410084, 0.002352846890255651, 0.000745534211622448, -0.00028122663973243324, -0.0007889658151290959, -0.0008531241598612729, -0.0005594225917056061};

	// Notch coefficient sets, indexed by [sample rate row][mains frequency column].
	double coeffIX[][][] = {
		{B0, A0, A1},
		{C1, B1, C0},
		{D1, D0, E0},
		{E1, F0, F1},
		{I1, I0, H1},
		{G1, G0, H0}
	};

    /**
     * Rows follow configureRate's sample-rate index (0 for unlisted rates, then 250/256, 500/512,
     * 1000/1024) and columns its cutoff index.
     */
    double kernels[][][];
    /**
     * Once initBuffers sets this to 1, filterSample routes every sample to processInterval; only
     * the constructor sets it to 0.
     */
    int initialized;
    int ringDepth;
    int segmentLength;
    int runningSum;
    int writeIndex;
    int slope;
    int lastSlope;
    double savedXOut;
    double savedYOut;
    double savedTime = 0.0;
    double sampleTime;
    double coefU;
    double coefV;
    double coefW;
    double outputState;
    double inputState;
    int[] historyBuffer;
    int[] sumBuffer;
    int halfSegment;
    double[] stateA;
    double[] stateB;
    double[] stateC;
    double[] stateD;
    int historyCount;
    /**
     * Circular position of the newest sample in stateC and stateD.
     */
    int historyHead;
    double scaleFactor;
    /**
     * setCoefficients only computes stageCount while this is at least 100 or equal to 6;
     * configureRate raises it to 500 around that call and selectCoefficients leaves it at 500.
     */
    int mode;
    int stageCount;
    int windowSize;
    double savedU;
    double savedV;
    double savedW;
    double savedX;
    double savedY;
    double savedT;
    double[] outputBuffer;
    double[] delayBuffer;
    double lastBaseline;
    int delayIndex;
    int firstFlag;

  EcgFilter() 
  {
    iA = new int[][] {
        {order5, order5, order5, order5, order5b, order5c},
        {order9c, order9c, order9c, order9c, order11, order11b},
        {order7, order9, order9b, order21, order21c, order21b},
        {order15b, order15, order17, order30, order40b, order40}
    };

    kernels = new double[][][] {
        {coeffB5NG2000CM, coeffB5NG2000CM, coeffB5NG2000CM, coeffB5NG2000CM, coeffA5NG3000CM, coeffC5NG4000CM},
        {coeffC9NG5000CM, coeffC9NG5000CM, coeffC9NG5000CM, coeffC9NG5000CM, coeffA11NG4000CM, coeffB11NG3000CM},
        {coeffB7NG3100CM, coeffD9NG2500CM, coeffE9NG3500CM, coeffC21NG2000CM, coeffF21NG1500CM, coeffH21NG1500CM},
        {coeffB15NG2000CM, coeffA15NG1700CM, coeffB17NG1700CM, coeffE30NG2000CM, coeffF40NG1500CM, coeffG40NG2000CM}
    };

    buffer = (new double[] {
     1.0D,
     0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,
     0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,
     0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,
     0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D,0.0D
     });

    initialized = 0;
    historyBuffer = null;
    sumBuffer = null;
    stateA = null;
    stateB = null;
    stateC = null;
    stateD = null;
    scaleFactor = 1.0D;
    mode = 0;
    stageCount = 0;
    outputBuffer = null;
    delayBuffer = null;
    delayIndex = 0;
    firstFlag = 0;
    delayCount = 0;
  }

  public double filterSample(double sample)
  {
    // After initBuffers the sample is truncated to int and handled by the baseline remover instead
    // of the coefficient path.
    if(initialized > 0)
      return processInterval((int)sample);
    // Without loaded coefficients there is nothing to filter, so zero is returned.
    if(stateA == null)
      return 0.0D;
    // stateC keeps past inputs and stateD past outputs in the same circular slot order; the new
    // input goes in the head slot and the loop walks backwards from the slot before it, wrapping
    // at historyCount.
    stateC[historyHead] = sample;
    double sum = stateB[0] * stateC[historyHead] * scaleFactor;
    int i = historyHead - 1;
    // Adds b[j]·x[n-j]·scaleFactor minus a[j]·y[n-j] for j from 1. Example with historyCount 5 and
    // historyHead 1: j=1 reads slot 0, j=2 wraps to slot 4, then slots 3 and 2.
    for(int j = 1; j < historyCount; j++)
    {
      if(i < 0)
        i = historyCount - 1;
      sum += stateB[j] * stateC[i] * scaleFactor - stateA[j] * stateD[i];
      i--;
    }

    // The output is stored in the head slot beside its input before the head advances, so the next
    // call sees it as y[n-1].
    stateD[historyHead] = sum;
    historyHead++;
    if(historyHead >= historyCount)
      historyHead = 0;
    return sum;
  }

  /**
   * Returns whatever the last configuration call left: count/2 after configureRate, 0 after
   * selectCoefficients, (segmentLength-1)/2 after initBuffers, and the smoother block length after
   * setupSmoother.
   */
  public int getWindowSize()
  {
    return windowSize;
  }

  // historyBuffer holds three rows of segmentLength values: raw samples, deviations
  // from the running mean, and the baseline estimate subtracted from the input.
  public int processInterval(int sample)
  {

    // oldest is the raw sample about to be overwritten at writeIndex, so runningSum stays the sum
    // of the last segmentLength samples.
    int oldest = historyBuffer[writeIndex];
    // At least half the window, rounded down and never below 1, must lie on each side of zero;
    // segmentLength 10 gives 4.
    int minCount = (segmentLength - 1) / 2;
    if(minCount < 1)
      minCount = 1;
    runningSum += sample - oldest;
    // Integer division truncates the mean toward zero, so deviation is the sample minus the
    // truncated window mean.
    int deviation = sample - runningSum / segmentLength;
    int replaced = historyBuffer[writeIndex + segmentLength * 1];
    // sumBuffer[0] is a running sum of the deviations held in row 1, updated by adding the new one
    // and removing the one it replaces; slope is their truncated average, zero whenever the sum's
    // magnitude is below segmentLength.
    sumBuffer[0] += deviation - replaced;
    slope = sumBuffer[0] / segmentLength;
    historyBuffer[writeIndex + segmentLength * 1] = deviation;
    // Row 2 is refreshed only on two consecutive flat-slope samples whose deviations spread across
    // both sides of zero; a zero counts toward both sides.
    if(slope == 0 && lastSlope == 0)
    {
      int nonNegative = 0;
      int nonPositive = 0;
      for(int j = 0; j < segmentLength; j++)
        if(historyBuffer[j + segmentLength * 1] == 0)
        {
          nonNegative++;
          nonPositive++;
        } else
        if(historyBuffer[j + segmentLength * 1] > 0)
          nonNegative++;
        else
          nonPositive++;

      if(nonNegative >= minCount && nonPositive >= minCount)
      {
        // The whole deviation row is copied, so the values subtracted afterwards come from this
        // snapshot until the condition holds again.
        for(int j = 0; j < segmentLength; j++)
          historyBuffer[j + segmentLength * 2] = historyBuffer[j + segmentLength * 1];

      }
    }
    lastSlope = slope;
    // The subtracted value comes from row 2 at the current ring position; before any snapshot row
    // 2 is all zeros and the sample passes through unchanged.
    int baseline = historyBuffer[writeIndex + segmentLength * 2];
    int result = sample - baseline;
    // The raw sample is written only after oldest was read, so row 0 always holds the previous
    // full window.
    historyBuffer[writeIndex] = sample;
    writeIndex++;
    if(writeIndex == segmentLength)
      writeIndex = 0;

    return result;
  }

  /**
   * For count groups of eight samples starting every stride entries, writes three weighted
   * combinations of baseline-relative samples, truncated to int. samples needs (count-1)*stride+8
   * values and each output array count entries; count is returned unchanged.
   */
  int computeSegments(int[] samples, int count, int stride, int baseline, int[] firstOut, int[] secondOut, int[] thirdOut)
  {
    int n = 0;
	for(int offset = 0; n < count; offset += stride)
    {
      // mean ends as samples[2] - samples[1]/2; values 100 and 40 give (100-40+100)/2 = 80.
      double mean = samples[offset + 2] - samples[offset + 1];
      mean += samples[offset + 2];
      mean /= 2D;
      double part5 = samples[offset + 5] - baseline;
      part5 *= 0.61D;
      double part4 = samples[offset + 4] - baseline;
      part4 *= 0.171D;
      double part7 = samples[offset + 7] - baseline;
      part7 *= 0.781D;
      // first = 0.61·(s5-b) + 0.171·(s4-b) - 0.781·(s7-b).
      double first = (part5 + part4) - part7;
      double part6 = samples[offset + 6] - baseline;
      part6 *= 0.345D;
      double part0 = samples[offset + 0] - baseline;
      double third5 = samples[offset + 5] - baseline;
      third5 *= 0.133D;
      double third6 = samples[offset + 6] - baseline;
      third6 *= 0.736D;
      double third7 = samples[offset + 7] - baseline;
      third7 *= 0.264D;
      double third3 = samples[offset + 3] - baseline;
      third3 *= 0.374D;
      double third4 = samples[offset + 4] - baseline;
      third4 *= 0.231D;
      firstOut[n] = (int)first;
      // Only the mean term has baseline removed after combining, so second is 0.655·(mean-b) +
      // 0.345·(s6-b) - (s0-b).
      secondOut[n] = (int)(((mean - baseline) * 0.655D + part6) - part0);
      // third = 0.133·(s5-b) + 0.736·(s6-b) - 0.264·(s7-b) - 0.374·(s3-b) - 0.231·(s4-b).
      thirdOut[n] = (int)((((third5 + third6) - third7) - third3) - third4);
	  n++;

    }

    return count;
  }

  /**
   * Picks a kernel row from sampleRate and a column from cutoff, then loads it with the unit
   * feedback array. Unlisted rates fall to row 0 because k takes j's initial 0; cutoffs match
   * exactly, anything below 30 picks column 5, and any other value such as 50 keeps column 0.
   * Example: 500 Hz and 35 give row 2, column 3, the 21-tap kernel.
   */
  public void configureRate(float cutoff, int sampleRate)
  {
    int j = 0;
    // mode is raised so setCoefficients computes stageCount, then put back to 0 once loading ends.
    mode = 500;
    int k = 3;
    switch(sampleRate)
    {
    case 250:
    case 256:
      k = 1;
      break;

    case 500:
    case 512:
		k = 2;
      break;

    case 1000:
    case 1024:
		k = 3;
      break;

    default:
      k = j;
      break;
    }
    if((double)cutoff == 150D)
      j = 0;
    else
    if((double)cutoff == 100D)
      j = 1;
    else
    if((double)cutoff == 75D)
      j = 2;
    else
    if((double)cutoff == 35D)
      j = 3;
    else
    if((double)cutoff == 30D)
      j = 4;
    else
    if(cutoff < 30F)
      j = 5;
    setCoefficients(buffer, kernels[k][j], iA[k][j]);
    mode = 0;
  }

  /**
   * Sets a first-order high-pass y = U·x + V·x_prev + W·y_prev with W = exp(-2π·time/count) and U
   * = (1+W)/2 = -V. Example: count 500, time 0.5 gives W ≈ 0.9937 and U ≈ 0.9969. gainFactor = U/V
   * is exactly -1, the state is cleared, and resetPending makes the next bandpassSample seed its
   * state from its input.
   */
  public void setCutoff(int count, double time)
  {
    sampleTime = time;
    coefW = PI_VALUE * -2D * (sampleTime / (double)count);
    coefW = Math.exp(coefW);
    double sum = coefW + 1.0D;
    coefU = sum / 2D;
    coefV = -1D * sum / 2D;
    outputState = 0.0D;
    inputState = 0.0D;
    sampleCount = count;
    gainFactor = coefU / coefV;
    resetPending = 1;
  }

  /**
   * Arms or disarms the refractory retune in bandpassSample: level is compared with the last
   * output, hold is the trigger count, limit the refractory length, and gain the time argument
   * handed to setCutoff during it; clearing detectCounter restarts any partial trigger count.
   */
  void setDetector(int active, double level, int hold, int limit, float gain)
  {
    detectActive = active;
    threshold = level;
    holdCount = hold;
    holdLimit = limit;
    refractoryGain = gain;
    detectCounter = 0;
  }

  /**
   * Prepares processInterval with a window of rate/frequency samples, truncated and at least 2;
   * 500 and 60 give 8. historyBuffer gets ringDepth+1 rows of that length and all sums and indexes
   * start at zero.
   */
  public void initBuffers(int rate, float frequency)
  {
    segmentLength = (int)(rate / frequency);
    if(segmentLength < 2)
      segmentLength = 2;
    ringDepth = 10;
    if(historyBuffer != null)
      historyBuffer = null;
    historyBuffer = new int[segmentLength * (ringDepth + 1)];
    for(int j = 0; j < (ringDepth + 1) * segmentLength; j++)
      historyBuffer[j] = 0;

    // Truncates (segmentLength-1)/2, giving 4 for a window of 10, and reports it as the window
    // size.
    halfSegment = (int)(((double)segmentLength - 1.0D) / 2D);
    windowSize = halfSegment;
    runningSum = 0;
    writeIndex = 0;
    slope = 0;
    lastSlope = 0;
    if(ringDepth > 0)
    {
      if(sumBuffer != null)
        sumBuffer = null;
      sumBuffer = new int[ringDepth * 2];
      for(int k = 0; k < ringDepth * 2; k++)
        sumBuffer[k] = 0;

    }
    // Setting this last switches filterSample over to processInterval for good.
    initialized = 1;
  }

  /**
   * Copies count values of each array into fresh stateA and stateB, zeroes both histories and
   * resets the head; both arrays must hold at least count values. windowSize becomes count/2, e.g.
   * 10 for 21 taps.
   */
  public void setCoefficients(double feedback[], double feedforward[], int count)
  {
    if(stateA != null)
      stateA = null;
    if(stateB != null)
      stateB = null;
    if(stateC != null)
      stateC = null;
    if(stateD != null)
      stateD = null;
    historyCount = count;
    stateA = new double[historyCount];
    stateB = new double[historyCount];
    stateC = new double[historyCount];
    stateD = new double[historyCount];
    historyHead = 0;
    for(int j = 0; j < historyCount; j++)
    {
      stateA[j] = feedback[j];
      stateB[j] = feedforward[j];
      stateC[j] = 0.0D;
      stateD[j] = 0.0D;
    }

    windowSize = historyCount / 2;
    // count/5 truncates, so 10 values give two sections and 21 give four.
    if(mode >= 100 || mode == 6)
      stageCount = historyCount / 5;
  }

  public double bandpassSample(double sample)
  {
    // After setCutoff the state is seeded from this sample: outputState becomes -sample through
    // gainFactor and the previous output becomes zero.
    if(resetPending > 0)
    {
      outputState = gainFactor * sample;
      inputState = 0.0D;
      resetPending = 0;
    }
    // inputState is the previous output, so the trigger compares last call's result with
    // threshold; the counter must reach holdCount on consecutive calls, because the final branch
    // clears it whenever the level drops outside refractory.
    if(detectActive > 0 && refractoryFlag == 0 && Math.abs(inputState) > threshold)
    {
      detectCounter++;
      if(detectCounter >= holdCount)
      {
        outputState = gainFactor * sample;
        inputState = 0.0D;
        detectCounter = 0;
        // sampleTime is saved before setCutoff overwrites it with refractoryGain, and restored
        // afterwards so the later exit retunes to the original time value.
        savedXOut = outputState;
        savedYOut = inputState;
        savedTime = sampleTime;
        setCutoff(sampleCount, (double)refractoryGain);
        // setCutoff leaves resetPending at 1 here, so the next call re-seeds the state from its
        // own sample.
        outputState = gainFactor * sample;
        inputState = savedYOut;
        sampleTime = savedTime;
        refractoryFlag = 1;
        sumCounter = 0;
      }
    } else
    if(refractoryFlag > 0)
    {
      // Refractory lasts holdLimit counted calls plus the restoring one; holdLimit 3 counts 1, 2,
      // 3 and restores on the fourth call.
      if(detectCounter < holdLimit)
      {
        detectCounter++;
      } else
      {
        detectCounter = 0;
        refractoryFlag = 0;
        savedXOut = outputState;
        savedYOut = inputState;
        // Restores the original coefficients but keeps the running state, and clears resetPending
        // so that state is not re-seeded.
        setCutoff(sampleCount, sampleTime);
        outputState = savedXOut;
        inputState = savedYOut;
        resetPending = 0;
      }
    } else
    {
      detectCounter = 0;
    }
    // outputState holds the previous input and inputState the previous output, so with V = -U this
    // is U·(x - x_prev) + W·y_prev.
    double result = coefU * sample + coefV * outputState + coefW * inputState;

    outputState = sample;
    inputState = result;
    return result;
  }

  /**
   * Configures smoothSample: the high-pass time argument is 2·period/3.16, period is clamped to at
   * least 0.01, and segmentLength is twice the truncated rate/period. Example: rate 500, period 2
   * gives segmentLength 500, buffers of 1000 and windowSize 751. The detector is switched off
   * here.
   */
  public void setupSmoother(int rate, double period)
  {
    setCutoff(rate, 2D * period / 3.16D);
    savedT = sampleTime;
    savedU = coefU;
    savedV = coefV;
    savedW = coefW;
    savedX = outputState;
    savedY = inputState;
    savedX = savedY;
    outputBuffer = null;
    delayBuffer = null;
    double limited = period;
    if(limited < 0.01D)
      limited = 0.01D;
    double inverse = 1.0D / limited;
    segmentLength = (int)(inverse * (double)rate) * 2;
	outputBuffer = new double[segmentLength * 2];
    for(int j = 0; j < segmentLength * 2; j++)
		outputBuffer[j] = 0.0D;

    delayBuffer = new double[segmentLength * 2];
    for(int k = 0; k < segmentLength * 2; k++)
		delayBuffer[k] = 0.0D;

    writeIndex = 0;
    // Each block collects one segment plus a half-segment overlap plus one sample.
    windowSize = segmentLength + segmentLength / 2 + 1;

	delayCount = 0;
    firstFlag = 1;
    lastBaseline = 0.0D;
    refractoryFlag = 0;
    detectActive = 0;
  }


  /**
   * Loads a ten-value notch set from coeffIX: frequency 45 picks column 0, 50 column 1 and any
   * other column 2; rates 250/256 map to row 1, 512 to 2, 1024 to 3, 1000 to 4, 500 to 5, others
   * to 0. The same array is passed as feedback and feedforward, mode stays 500 so stageCount
   * becomes two, and windowSize is then forced to 0.
   */
  public void selectCoefficients(int sampleRate, float frequency)
  {
    int j = 0;
    mode = 500;
    if(frequency == 45F)
      j = 0;
    else
    if(frequency == 50F)
      j = 1;
    else
		j = 2;
    int k = 0;
    switch(sampleRate)
    {
    default:
      break;

    case 250:
    case 256:
      k = 1;
      break;

    case 500:
		k = 5;
      break;

    case 512:
	  k = 2;
      break;

    case 1000:
	  k = 4;
      break;

    case 1024:
	  k = 3;
      break;
    }
    setCoefficients(coeffIX[k][j], coeffIX[k][j], baseRate);
    windowSize = 0;
  }

  // Filters each sample forward, then once a block is collected runs it backwards
  // through the same filter and joins consecutive blocks at lastBaseline.
  public double smoothSample(double sample)
  {
	sample = bandpassSample(sample);
	// Until the first block is complete the return reads the zeroed outputBuffer, so the first
	// windowSize-1 results are 0.
	delayBuffer[delayCount++] = sample;
    if(delayCount >= windowSize)
    {
		// The backward pass copies the current coefficients and starts from the forward pass's
		// last output as both its previous input and previous output.
		savedT = sampleTime;
		savedU = coefU;
		savedV = coefV;
		savedW = coefW;
		savedX = outputState;
		savedY = inputState;
		savedX = savedY;
		// Runs the same first-order recurrence from the newest buffered sample down to index 0,
		// writing each result to the matching outputBuffer slot.
		for(int i = delayCount - 1; i >= 0; i--)
		{
			double filtered = savedU * delayBuffer[i] + savedV * savedX + savedW * savedY;
			savedX = delayBuffer[i];
			savedY = filtered;
			outputBuffer[i] = filtered;
		}

		// Keeps the last windowSize-segmentLength forward samples (segmentLength/2 + 1, e.g. 251)
		// at the front, so each later block adds exactly segmentLength new samples, matching the
		// segmentLength outputs read between blocks.
		delayCount = windowSize - segmentLength;
		if(delayCount != 0)
		{
			for(int j = 0; j < delayCount; j++)
			{
			delayBuffer[j] = delayBuffer[j + segmentLength];
			}
		}
		if(firstFlag == 0)
		{
			// The block's first value is kept before the loop overwrites index 0, so every sample
			// moves by the same offset onto the last baseline.
			double first = outputBuffer[0];
			for(int i = 0; i < segmentLength; i++)
			{
			outputBuffer[i] = (outputBuffer[i] - first) + lastBaseline;
			}
		} else
		{
			firstFlag = 0;
		}
			// lastBaseline takes the value just past the emitted segment, which the shift loop
			// leaves untouched, as the join level for the next block.
			lastBaseline = outputBuffer[segmentLength];
			writeIndex = 0;
    }
    // Outputs between blocks cycle over the first segmentLength entries only.
    if(writeIndex >= segmentLength)
	writeIndex = 0;
    return outputBuffer[writeIndex++];
  }

}
