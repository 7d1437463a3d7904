select l.location, extract(month from r.mdate)::int as mth,
	max(greatest(r.mpsas_1, r.mpsas_2, r.mpsas_3, r.mpsas_4, r.mpsas_5)) as mmax,
	min(least(r.mpsas_1, r.mpsas_2, r.mpsas_3, r.mpsas_4, r.mpsas_5)) as mmin,
	avg((r.mpsas_1 + r.mpsas_2 + r.mpsas_3 + r.mpsas_4 + r.mpsas_5) / 5) as mmean
from mobilesqmreading r
join location l on l.id = r.location_id
join mobilesqm s on s.id = r.sqm_id
where extract(year from r.mdate) = {year} and l.location like {region}
group by l.location, mth
order by l.location, mth
