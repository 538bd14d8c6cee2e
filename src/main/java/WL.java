import java.text.DecimalFormat;

// Wang-Landau sampling of the density of states over a fixed energy window
class WL {
	double emin;
	double emax;
	double de;
	int ecnt=40; // number of energy bins
	double[] hist;
	double[] lng;
	double lnf; // ln f
	int step; // step number
	double flatness; // histogram flatness measure
	double epot; // last computed potential energy
	double beta; // last computed beta 

	static double lnf0=0.1; // initial ln f
	static double lnffac=0.5; // reduction factor of ln f per stage
	static double perc=0.2; // flatness criterion
	static int nstcheck=10000; // steps between flatness checks
	
	WL(double emin,double emax) {
		this.emin=emin;
		this.emax=emax;
		// Bin width; e.g. emin=-10, emax=10 with 40 bins gives de=0.5. Arrays hold ecnt+1 entries,
		// the extra one for energies at or above emax.
		de=(this.emax-this.emin)/ecnt;
		this.hist=new double[ecnt+1];
		this.lng =new double[ecnt+1];
		lnf=lnf0;
		step=0;
		flatness=1;
	}
	
	double histogramFlatness() {
		double hmi=1e9;
		double hma=-1e9;
		for (int i=0; i<ecnt; i++) {
			double h=hist[i];
			if (h>hma) hma=h;
			if (h<hmi) hmi=h;
		} 
		if (hma>0) return (hma-hmi)/(hma+hmi);
		else return 1.0;
	}
	

	DecimalFormat df=new DecimalFormat("####.00");
	DecimalFormat dfh=new DecimalFormat("######.0");

	void dump() {
		for (int i=0;i<=ecnt;i++) {
			System.out.println("E "+df.format(emin+(i+0.5)*de)+" hist "+dfh.format(hist[i])+" S "+df.format(lng[i]));
		}
		System.out.println("flatness "+flatness+" lnf "+lnf+" epot "+epot+" beta "+beta);
	}

	int check() {
		// shift ln g so that the lowest bin is zero
		double lmin=lng[0];
		for (int i=ecnt;i>=0;i--) lng[i]-=lmin;
		flatness=histogramFlatness();
		dump();
		if (flatness<perc) {
			System.out.println("switch stages step "+step);
			// Each stage halves ln f: 0.1, 0.05, 0.025, ...
			lnf*=lnffac;
			for (int i=0;i<ecnt;i++) hist[i]=0;
			return 1;
		}
		return 0;
	}

	
	// beta limit
	static double betmin=-1.0;
	static double betmax=10.0;
	
	private double limit(double bet) {
		if (bet<betmin) {
			return betmin;
		}
		if (bet>betmax) {
			return betmax;
		}
		return bet;
	}
	
	
	double add(double e) {
		epot=e;
		int i,i1,i2; // epot-emin bin, lng-Epot bin, S',T index
		if (e<emin) i=i1=i2=0;
		else {
			if (e>=emax) {
				i1=ecnt;
				i2=ecnt-1;
				i=ecnt;
			}
			else {
				// lng at low bin i-1/2
				i1=(int)((e-emin)/de+0.5);
				i=(int)((e-emin)/de); 
				i2=i;
			}	
		}
		lng[i1]+=lnf; 
		if (e>=emin) hist[i]++;
		step++;
		if (step % nstcheck==0) {
			check();
		}
		// Finite-difference slope of ln g between bins i2 and i2+1; i2 never exceeds ecnt-1, so
		// i2+1 stays in range.
		beta=limit((lng[i2+1]-lng[i2])/de);
		return beta;
	}

}
