//generic algorithms for <3> - vector operations

class rv3 {

	// normal vector ops - no allocs
	static void zero(double[] r) {
		r[2]=0;r[1]=0;r[0]=0;
	}

	// r=a-b
	static double[] diff(double[] r,final double[] a,final double[] b) {
		r[0]=a[0]-b[0];
		r[1]=a[1]-b[1];
		r[2]=a[2]-b[2];
		return r;
	}

	// a+=b
	static void inc(double[] a,final double[] b) {
		a[0]+=b[0];
		a[1]+=b[1];
		a[2]+=b[2];
	}

	// a+=sf*b
	static void sinc(double[] a,final double[] b,double sf) {
		a[0]+=sf*b[0];
		a[1]+=sf*b[1];
		a[2]+=sf*b[2];
	}

	// a.b
	static double dot(final double[] a,final double[] b) {
		return a[0]*b[0]+a[1]*b[1]+a[2]*b[2];
	}

	/**
	 * Shared static scratch vector that dist2 fills through diff, so each call overwrites what the
	 * previous call left in it.
	 */
	static double[] dx=new double[3];

	static double dist2(final double[] a,final double[] b) {
		diff(dx,a,b);
		return sqr(dx);
	}

	static double dist(final double[] a,final double[] b) {
		return Math.sqrt(dist2(a,b));
	}

	// sqr(a)
	static double sqr(final double[] a) {
		return a[0]*a[0]+a[1]*a[1]+a[2]*a[2];
	}

	static double norm(final double[] a) {
		return Math.sqrt(sqr(a));
	}

	// a=a*c
	static void smul(double[] a,double c) {
		a[0]=a[0]*c;
		a[1]=a[1]*c;
		a[2]=a[2]*c;
	}

	// a=b*c
	static void smul2(double[] a,final double[] b,double c) {
		a[0]=b[0]*c;
		a[1]=b[1]*c;
		a[2]=b[2]*c;
	}

	// a=c*b+d*_b (linear combination of 2 vectors)
	static double[] lincomb2(double[] a,final double[] b,final double[] _b,double c,double d) {
		a[0]=b[0]*c+_b[0]*d;
		a[1]=b[1]*c+_b[1]*d;
		a[2]=b[2]*c+_b[2]*d;
		return a;
	}

	// a=cross(b,c) !!! a must not overlap b or c
	static double[] cross(double[] a,final double[] b,final double[] c) {
		a[2]=b[0]*c[1]-b[1]*c[0];
		a[0]=b[1]*c[2]-b[2]*c[1];
		a[1]=b[2]*c[0]-b[0]*c[2];
		return a;
	}

	/**
	 * Static scratch vectors shared by cosang and dih. Both methods overwrite x12 and x32, so
	 * values left in these arrays hold only until the next call of either method.
	 */
	static double[] x12=new double[3], x32=new double[3],x34=new double[3], // bond vectors 
	m=new double[3], // auxiliary vector !!
	n=new double[3], // auxiliary vector !!
	uvec=new double[3], // auxiliary vector !!
	vvec=new double[3], // auxiliary vector !!
	svec=new double[3]; // auxiliary vector !!

	/**
	 * Both bond vectors point away from x2 and are scaled to unit length. Their dot product is
	 * clamped to [-1,1] against rounding. When all three gradient arrays are given, d1 and d3
	 * receive the derivative of the cosine with respect to x1 and x3. d2 is -(d1+d3), because
	 * moving all three points together leaves the cosine unchanged. x1 and x3 must differ from x2,
	 * since l12 and l23 are used as divisors.
	 */
	static double cosang(final double[] x1,final double[] x2,final double[] x3,double[] d1, double[] d2, double[] d3) {
		double l12,l23,cosph;
		l12=norm(diff(x12,x1,x2));
		smul(x12,1.0/l12);
		l23=norm(diff(x32,x3,x2));
		smul(x32,1.0/l23);
		cosph=dot(x12,x32);
		if (cosph>1.0) cosph=1.0;
		if (cosph<-1.0) cosph=-1.0;
		if (d1!=null&&d2!=null&&d3!=null) {
			lincomb2(d1,x32,x12,1./l12,-cosph/l12);
			lincomb2(d3,x12,x32,1./l23,-cosph/l23);
			lincomb2(d2,d1,d3,-1.,-1.);
		}
		return cosph;
	}


	/**
	 * Cosine gradients become angle gradients through d(acos c)/dc = -1/sin. For example, cos=0.5
	 * gives sin≈0.866 and sf≈-1.155. Where sin falls below 1e-7, near 0 or pi, sf is 1, so the
	 * gradients stay as cosine gradients.
	 */
	static double ang(final double[] x1,final double[] x2,final double[] x3,double[] d1, double[] d2, double[] d3) {
		double cosph=cosang(x1,x2,x3,d1,d2,d3);
		double sinph=Math.sqrt(1.0-cosph*cosph);
		double sf;
		if (sinph<1e-7) {
			sf=1.0;
		}
		else {
			sf=-1.0/sinph;
		}
		if (d1!=null&&d2!=null&&d3!=null) {
			smul(d1,sf);
			smul(d2,sf);
			smul(d3,sf);
		}
		return Math.acos(cosph);

	}

	// dihedral angle x1-x2-x3-x4 with optional gradients d1..d4
	static double dih(final double[] x1,final double[] x2,final double[] x3,final double[] x4,double[] d1, double[] d2, double[] d3,double[] d4) {
		double x32_norm2,x32_norm,
		aux_norm_m2,
		aux_norm_n2,epsi,
		d_ph_COS,d_ph,x12x32,x34x32;
		diff(x12,x1,x2);
		diff(x32,x3,x2);
		diff(x34,x3,x4);
		x32_norm2=sqr(x32);
		x32_norm=Math.sqrt(x32_norm2);
		// Threshold proportional to the squared central bond length. If either cross product is
		// this small, the cosine stays 1 and the angle is 0.
		epsi=x32_norm2*1.0000000168623835e-16;
		cross(m,x12,x32);
		aux_norm_m2=sqr(m);
		cross(n,x32,x34);
		aux_norm_n2=sqr(n);
		d_ph_COS=1.0;
		if (aux_norm_m2>epsi&&aux_norm_n2>epsi){
			d_ph_COS=dot(m,n)/Math.sqrt(aux_norm_m2*aux_norm_n2);
			if (d_ph_COS>1.0) d_ph_COS=1.0;
			if (d_ph_COS<-1.0) d_ph_COS=-1.0;
		}
		// sign ph
		d_ph=Math.acos(d_ph_COS)*(dot(n,x12)>0.0?1.0:-1.0);
		// d1 lies along m and d4 along n with opposite sign. d2 = svec-d1 and d3 = -svec-d4, so
		// the four gradients sum to zero.
		if (d1!=null&&d2!=null&&d3!=null&&d4!=null) {
			smul2(d1,m,x32_norm/aux_norm_m2);
			smul2(d4,n,-x32_norm/aux_norm_n2);
			x12x32=dot(x12,x32)/x32_norm2;
			smul2(uvec,d1,x12x32);
			x34x32=dot(x34,x32)/x32_norm2;
			smul2(vvec,d4,x34x32);
			diff(svec,uvec,vvec);
			lincomb2(d2,svec,d1,1.0,-1.0);
			lincomb2(d3,svec,d4,-1.0,-1.0);
		}
		return d_ph;
	}


}
